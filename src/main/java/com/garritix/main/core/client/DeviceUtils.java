/*
 * Gathers device facts for a client: screen size in pixels, dp-to-pixel conversion, OS version,
 * model, app version name and a brand check, plus a one-time copy of a package's native libraries
 * out of its split-config APK. Screen width and height are read once and kept in static fields, so
 * later calls return the first values read even if the display changes. The library copy marks
 * each package in shared preferences before starting a background thread to do the work.
 */
package com.garritix.main.core.client;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.garritix.main.li.client.manager.AppManager;
import com.garritix.main.li.client.stub.HostInfo;
import com.garritix.main.li.helper.io.LibCopier;
import com.garritix.main.li.os.AppPaths;
import com.garritix.main.li.os.LocalUserHandle;
import com.garritix.main.li.parcel.LocInstalledApk;

import java.io.File;

public class DeviceUtils {
    private static int cachedWidth = -1;
    private static int cachedHeight = -1;

    /**
     * The range is half-open: stubIdStart counts as a stub id, stubIdEnd does not.
     */
    public static boolean isStubId(int id) {
        return id >= HostInfo.stubIdStart && id < HostInfo.stubIdEnd;
    }

    public static int dpToPx(Context context, int dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel; for example, 3 dp at density
        // 1.5 gives 4.5, plus 0.5 is 5.0, so 5 px.
        return (int) ((dp * context.getResources().getDisplayMetrics().density) + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        // A value of -1 means not yet read; the first call caches widthPixels, and later calls
        // ignore the context they are given.
        if (cachedWidth < 0) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metrics);
            cachedWidth = metrics.widthPixels;
        }
        return cachedWidth;
    }

    public static int getScreenHeight(Context context) {
        if (cachedHeight < 0) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metrics);
            cachedHeight = metrics.heightPixels;
        }
        return cachedHeight;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getAppVersionName(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            return pm.getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // An empty string stands in for the version name when the app's own package can't be
            // found.
            return "";
        }
    }

    public static String getScreenSize(Context context) {
        // Formats the size as width*height, for example 1080*1920.
        return getScreenWidth(context) + "*" + getScreenHeight(context);
    }

    // True only for Asus devices running Android 4.4
    public static boolean isAsusDevice() {
        boolean isKitKat = false;
        try {
            // Matches a brand containing "Asus" in exactly that case, or equal to "asus" in any
            // case; a brand such as "ASUS_X" matches neither.
            if (Build.BRAND.contains("Asus") || Build.BRAND.equalsIgnoreCase("asus")) {
                if (Build.VERSION.RELEASE.startsWith("4.4") || Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                    isKitKat = true;
                }
                return isKitKat;
            }
            return false;
        } catch (Exception e) {
            // Any exception while reading the build fields yields false.
            return false;
        }
    }

    // Copies the native libraries of a split-config APK once per package into the app's lib
    // directories
    public static void copyNativeLibsIfNeeded(Context context, String pkg) {
        SharedPreferences prefs = context.getSharedPreferences("check_so", Context.MODE_PRIVATE);
        // The package name is the key; true means a copy has already been started for that
        // package.
        boolean checked = prefs.getBoolean(pkg, false);
        if (!checked) {
            LocInstalledApk installedApk = AppManager.get().getInstalledApk(pkg, 0);
            if (installedApk != null) {
                String apkPath = installedApk.apkPath;
                if (!TextUtils.isEmpty(apkPath)) {
                    // Only a base.apk under /data/app is examined; its directory, found by cutting
                    // off base.apk, is then listed for split APKs.
                    if (apkPath.startsWith("/data/app/") && apkPath.endsWith("/base.apk")) {
                        File splitConfigApk = null;
                        // null when the directory is gone, e.g. after the app moved on update
                        File[] files = new File(apkPath.replace("/base.apk", "/")).listFiles();
                        if (files == null) {
                            return;
                        }
                        for (File file : files) {
                            String name = file.getName();
                            // Takes the first split_config file whose name mentions arm or x86;
                            // when several match, the listing order decides which one is used.
                            if (name.startsWith("split_config") && (name.contains("arm") || name.contains("x86"))) {
                                splitConfigApk = file;
                                break;
                            }
                        }
                        if (splitConfigApk != null) {
                            final File packageDir = AppPaths.getPackageDir(pkg);
                            final File libDir = new File(packageDir, "lib");
                            // Returns without setting the flag if the lib directory can't be
                            // created, so a later call tries again.
                            if (!libDir.exists() && !libDir.mkdirs()) {
                                return;
                            }
                            File userPackageDir = AppPaths.getUserPackageDir(LocalUserHandle.getCurrentUserId(), pkg);
                            File userLibDir = new File(userPackageDir, "lib");
                            // The per-user lib directory is optional: when it can't be made, null
                            // is passed to LibCopier in its place.
                            final File userLibDirOrNull = (userLibDir.exists() || userLibDir.mkdirs()) ? userLibDir : null;
                            // The flag is set before the copy runs, so a copy that fails is not
                            // retried on later calls.
                            prefs.edit().putBoolean(pkg, true).apply();
                            final File finalSplitConfigApk = splitConfigApk;
                            // The copy runs on a new thread, so this method returns before the
                            // libraries are in place.
                            new Thread(new Runnable() {
                                public void run() {
                                    LibCopier.copyLibs(finalSplitConfigApk, libDir, userLibDirOrNull);
                                }
                            }).start();
                        } else {
                            return;
                        }
                    }
                }
            }
        }
    }
}
