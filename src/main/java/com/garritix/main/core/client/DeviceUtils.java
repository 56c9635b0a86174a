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
     * The range is half-open: stubIdStart is included and stubIdEnd is not.
     */
    public static boolean isStubId(int id) {
        return id >= HostInfo.stubIdStart && id < HostInfo.stubIdEnd;
    }

    /**
     * Adding 0.5 before the cast rounds positive results to nearest, e.g. 3 dp at density 1.5
     * gives 4.5 + 0.5 = 5 px.
     */
    public static int dpToPx(Context context, int dp) {
        return (int) ((((float) dp) * context.getResources().getDisplayMetrics().density) + 0.5f);
    }

    /**
     * The first value read is cached for the whole process, so later rotation or display changes
     * are not reflected.
     */
    public static int getScreenWidth(Context context) {
        if (cachedWidth < 0) {
            WindowManager wm = (WindowManager) context.getSystemService("window");
            DisplayMetrics metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metrics);
            cachedWidth = metrics.widthPixels;
        }
        return cachedWidth;
    }

    public static int getScreenHeight(Context context) {
        if (cachedHeight < 0) {
            WindowManager wm = (WindowManager) context.getSystemService("window");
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

    /**
     * Returns an empty string when the package info cannot be found.
     */
    public static String getAppVersionName(Context context) {
        String versionName = "";
        PackageManager pm = context.getPackageManager();
        try {
            return pm.getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return versionName;
        }
    }

    /**
     * Formats as width*height, e.g. "1080*1920".
     */
    public static String getScreenSize(Context context) {
        return String.valueOf(getScreenWidth(context)) + "*" + String.valueOf(getScreenHeight(context));
    }

    // True only for Asus devices running Android 4.4
    public static boolean isAsusDevice() {
        boolean isKitKat = false;
        try {
            // Matches a brand containing "Asus" in that case, or exactly "asus" in any case.
            if (Build.BRAND.contains("Asus") || Build.BRAND.equalsIgnoreCase("asus")) {
                if (Build.VERSION.RELEASE.startsWith("4.4") || Build.VERSION.SDK_INT == 19) {
                    isKitKat = true;
                }
                return isKitKat;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    // Copies the native libraries of a split-config APK once per package into the app's lib
    // directories
    public static void copyNativeLibsIfNeeded(Context context, String pkg) {
        SharedPreferences prefs = context.getSharedPreferences("check_so", 0);
        boolean checked = prefs.getBoolean(pkg, false);
        if (!checked) {
            LocInstalledApk installedApk = AppManager.get().getInstalledApk(pkg, 0);
            if (installedApk != null) {
                String apkPath = installedApk.apkPath;
                if (!TextUtils.isEmpty(apkPath)) {
                    // Only APKs installed under /data/app/ with a base.apk are checked; the split
                    // configs are looked for in the same directory.
                    if (apkPath.startsWith("/data/app/") && apkPath.endsWith("/base.apk")) {
                        File soCfgDir = null;
                        // null when the directory is gone, e.g. after the app moved on update
                        File[] files = new File(apkPath.replace("/base.apk", "/")).listFiles();
                        if (files == null) {
                            return;
                        }
                        for (File file : files) {
                            String name = file.getName();
                            // Takes the first split_config file whose name contains "arm" or
                            // "x86".
                            if (name.startsWith("split_config") && (name.contains("arm") || name.contains("x86"))) {
                                soCfgDir = file;
                                break;
                            }
                        }
                        if (soCfgDir != null) {
                            final File soLibDir1 = AppPaths.getPackageDir(pkg);
                            final File soLibDir = new File(soLibDir1, "lib");
                            if (!soLibDir.exists() && !soLibDir.mkdirs()) {
                                return;
                            }
                            File soLibDir2 = AppPaths.getUserPackageDir(LocalUserHandle.getCurrentUserId(), pkg);
                            File soLibDir3 = new File(soLibDir2, "lib");
                            // Null when the per-user lib directory cannot be created; that null is
                            // passed on to copyLibs.
                            File finalSoLibDir3 = (soLibDir3.exists() || soLibDir3.mkdirs()) ? soLibDir3 : null;
                            // The flag is stored before the copy thread starts, so the copy is not
                            // tried again even if it does not finish.
                            prefs.edit().putBoolean(pkg, true).apply();
                            final File finalSoCfgDir = soCfgDir;
                            final File finalSoLibDir = finalSoLibDir3;
                            new Thread(new Runnable() {
                                public void run() {
                                    LibCopier.copyLibs(finalSoCfgDir, soLibDir, finalSoLibDir);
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
