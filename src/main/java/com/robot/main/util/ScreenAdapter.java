/*
 * Rescales an activity's display metrics so that layouts scale to a fixed design size. init must
 * run first. It caches the application's display metrics and status bar height, records the base
 * density and scaled density once, and keeps the scaled density current on configuration changes.
 * adaptActivity picks width or height scaling, and applyScale then overwrites density,
 * scaledDensity and densityDpi on the activity's resources. Later dp and sp conversions through
 * those resources use the new values.
 */
package com.robot.main.util;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.reflect.Method;

public class ScreenAdapter {

    public static final String WIDTH_KEY = "width";
    public static final String HEIGHT_KEY = "height";

    /**
     * Zero means init has not recorded the base values yet; the check also keeps the callback from
     * being registered twice.
     */
    private static float baseDensity = 0;
    private static float baseScaledDensity;
    private static int statusBarHeight;
    private static DisplayMetrics displayMetrics;

    /**
     * init the screen adaptation
     * @param application
     */
    public static void init(@NonNull final Application application) {
        displayMetrics = application.getResources().getDisplayMetrics();
        statusBarHeight = getStatusBarHeight(application);
        if (ScreenAdapter.baseDensity == 0) {
            ScreenAdapter.baseDensity = displayMetrics.density;
            ScreenAdapter.baseScaledDensity = displayMetrics.scaledDensity;
            application.registerComponentCallbacks(new ComponentCallbacks() {
                @Override
                public void onConfigurationChanged(Configuration newConfig) {
                    if (newConfig != null && newConfig.fontScale > 0) {
                        ScreenAdapter.baseScaledDensity = application
                                .getResources().getDisplayMetrics().scaledDensity;
                    }
                }

                @Override
                public void onLowMemory() {

                }
            });
        }
    }

    /**
     * Call to adapt the screen size
     *
     * @param activity
     */
    public static void adaptActivity(Activity activity) {
        int width = ViewUtils.getScreenWidth();
        int height = ViewUtils.getScreenHeight();
        // Integer division: 1080x2340 gives 2 and uses width scaling, while 1080x1920 gives 1 and
        // uses height scaling.
        if ((height / width) >= 2) {
            // 高屏幕
            applyScale(activity, WIDTH_KEY);
        } else {
            // 矮屏幕
            applyScale(activity, HEIGHT_KEY);
        }
    }

    public static void adaptActivity(Activity activity, String key) {
        applyScale(activity, key);
    }

    /**
     * apply the scale of the screen to the activity
     * @param activity
     * @param key
     */
    private static void applyScale(@Nullable Activity activity, String key) {
        float truescale;
        // Any key other than HEIGHT_KEY scales by width. Pixel sizes come from the application
        // metrics cached in init. Example: a 1920 px height with a 72 px status bar gives 1848 /
        // 640 = 2.8875; a 1080 px width gives 3.0, or about 2.842 when a navigation bar is
        // reported.
        if (key.equals(HEIGHT_KEY)) {
            // 设计图高度640px,包括字号和图片单位都是px，不乘以倍率，绝对不要使用px作为单位:)
            truescale = (displayMetrics.heightPixels - statusBarHeight) / 640.0f; // 有statusbar
        } else {
            if (hasNavigationBar(activity)) {
                truescale = displayMetrics.widthPixels / 380.0f; // 屏幕宽度px;
            } else {
                truescale = displayMetrics.widthPixels / 360.0f; // 屏幕宽度px;
            }
        }
        // Keeps the user's font scale: a base density of 3.0 and a scaled density of 3.45 give a
        // ratio of 1.15, which times a scale of 3.0 gives 3.45.
        float scaledDensity = baseScaledDensity / baseDensity * truescale;

        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        dm.density = truescale;
        dm.scaledDensity = scaledDensity;
        // 160 times the scale, e.g. a scale of 3.0 gives 480.
        dm.densityDpi = (int) (DisplayMetrics.DENSITY_DEFAULT * truescale);

    }

    /**
     * 根据Resource获取系统StatusBar的高度,px
     *
     * @param context
     * @return
     */
    public static int getStatusBarHeight(Context context) {
        Resources res = context.getResources();
        // Reads the framework's own status bar dimension; 0 when the resource is not found.
        int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return res.getDimensionPixelSize(resourceId);
        }
        return 0;
    }


    /**
     * 是否具有软导航栏
     *
     * @param context
     * @return
     */

    public static boolean hasNavigationBar(Context context) {
        boolean hasNavigationBar = false;
        Resources rs = context.getResources();
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNavigationBar = rs.getBoolean(id);
        }
        try {
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            // The emulator property overrides the resource: "1" means no navigation bar and "0"
            // means one; any other value, or a reflection failure, keeps the resource result.
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (Exception ignored) {
        }
        return hasNavigationBar;
    }
}
