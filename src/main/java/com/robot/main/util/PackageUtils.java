package com.robot.main.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageUtils {

    /** Whether the package is installed on the device (outside the clone space). */
    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
