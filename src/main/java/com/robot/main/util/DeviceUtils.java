package com.robot.main.util;

import android.os.Build;

public class DeviceUtils {

    /** View.setPivotX/Y exist from API 11 on. */
    public static boolean isPivotSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }
}
