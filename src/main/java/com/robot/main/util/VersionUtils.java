/*
 * Tells whether the device runs API 11 (Honeycomb) or later.
 */
package com.robot.main.util;

import android.os.Build;

public class VersionUtils {

    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }
}
