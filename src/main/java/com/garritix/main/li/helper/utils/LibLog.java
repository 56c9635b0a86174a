/*
 * Thin wrapper over android.util.Log that adds printf-style formatting.
 */
package com.garritix.main.li.helper.utils;

import android.util.Log;

/**
 * The engine's log. Debug and warning lines are written only while OPEN_LOG is set; errors always.
 */
public class LibLog {
    /**
     * Public and mutable, so any code can switch debug and warning output off at run time.
     */
    public static boolean OPEN_LOG = true;

    public static void d(String tag, String format, Object... args) {
        if (OPEN_LOG) {
            Log.d(tag, format(format, args));
        }
    }

    public static void w(String tag, String format, Object... args) {
        if (OPEN_LOG) {
            Log.w(tag, format(format, args));
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    /**
     * The new Throwable captures the caller's stack, so the log shows where this was called from,
     * under the tag LibLog.
     */
    public static void printStackTrace(String msg) {
        Log.e("LibLog", msg, new Throwable(msg));
    }

    private static String format(String format, Object... args) {
        // With no arguments, the text is logged as is, so "100%" needs no escaping. A null message
        // is logged as "null".
        return args == null || args.length == 0 ? String.valueOf(format) : String.format(format, args);
    }
}
