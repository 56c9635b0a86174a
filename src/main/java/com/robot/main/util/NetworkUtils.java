/*
 * Reduces the active network to one ApnType, which the other methods compare or name; two of them
 * ask about the application context from AppPreferences.
 */
package com.robot.main.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Locale;

/** The device's network state. */
public class NetworkUtils {

    public enum ApnType {
        NONE, WIFI, MOBILE, OTHER
    }

    public static ApnType getApnType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // No connectivity manager, no active network, or one not yet connected all count as NONE.
        if (info == null || !info.isConnected()) {
            return ApnType.NONE;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return ApnType.WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return ApnType.MOBILE;
            // Every connection type other than wifi and mobile becomes OTHER.
            default:
                return ApnType.OTHER;
        }
    }

    /** "none", "wifi", "mobile" or "other". */
    public static String getNetworkType() {
        // The root locale keeps the lowercase name the same whatever the device locale, so WIFI
        // gives "wifi".
        return getApnType(AppPreferences.appContext()).name().toLowerCase(Locale.ROOT);
    }

    public static boolean isNetworkConnected() {
        return getApnType(AppPreferences.appContext()) != ApnType.NONE;
    }

    public static boolean isWifiConnected(Context context) {
        return getApnType(context) == ApnType.WIFI;
    }
}
