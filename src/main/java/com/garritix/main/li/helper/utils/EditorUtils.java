/*
 * Saves asynchronously; returns at once, without waiting for the disk write.
 */
package com.garritix.main.li.helper.utils;

import android.content.SharedPreferences;

public class EditorUtils {
    public static void apply(SharedPreferences.Editor editor) {
        editor.apply();
    }
}
