/*
 * True on API 26 (Oreo) and every later release.
 */
package com.garritix.main.li.helper.utils;

import android.os.Build;

public class DeviceUtils {
    public static boolean isOreoOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }
}
