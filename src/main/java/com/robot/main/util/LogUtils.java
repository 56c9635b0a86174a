/*
 * Sends the app's messages to android.util.Log at debug, info or error level; e is another name
 * for error.
 */
package com.robot.main.util;

import android.util.Log;

/** Log output for the app's own messages. */
public class LogUtils {

    public static void debug(String tag, String msg) {
        // String.valueOf logs a null msg as "null".
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        error(tag, msg);
    }
}
