/*
 * Reads device facts from android.os.Build and the default locale, and the host package and
 * version from the given Context. It also checks a stub slot number against HostInfo.STUB_COUNT.
 */
package com.garritix.main.core.client;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.garritix.main.li.client.stub.HostInfo;

import java.util.Locale;

/**
 * Device and host-app facts the app sends to its servers, and the stub slot range.
 */
public class ClientUtils {

    /**
     * Valid slots run from 0 to STUB_COUNT - 1, so with 50 stubs, 49 passes and 50 fails.
     */
    public static boolean isValidSlot(int slot) {
        return slot >= 0 && slot < HostInfo.STUB_COUNT;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getVendor() {
        return Build.MANUFACTURER;
    }

    public static String getSdkVersion() {
        // The SDK level comes back as a decimal string; for example, 33 becomes "33".
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * 0 when the package info cannot be found.
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static String getVersionName(Context context) {
        return DeviceUtils.getAppVersionName(context);
    }

    /**
     * E.g. "zh".
     */
    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }
}
