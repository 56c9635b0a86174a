package com.robot.main.util;

import android.util.Log;

/** The app's trail of what the user and the app did: each event goes to the log under the tag "Trace". */
public class TraceHelper {

    public static final String TAG = "Trace";

    public static void trace(String event) {
        Log.i(TAG, event);
    }

    public static void traceEvent(String event) {
        trace(event);
    }

    public static void mark(String event) {
        trace(event);
    }

    public static void traceError(String error) {
        Log.e(TAG, error);
    }
}
