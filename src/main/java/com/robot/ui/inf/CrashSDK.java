package com.robot.ui.inf;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.robot.ui.statistics.ReportService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's crash reports. init, run in every process, reports the crash an earlier process left (event "app_crash"
 * with the process name "p" and the exception with its first frames "e") and sets a handler for uncaught exceptions
 * that keeps the crash for that report (the process ends before a report could be sent) and then hands it on to the
 * handler that was there before.
 */
public class CrashSDK {
    private static final String PREFS = "crash_sdk";
    private static final String KEY_PENDING = "pending";

    public static void init(Context context, final boolean debug) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String pending = prefs.getString(KEY_PENDING, null);
        if (pending != null) {
            prefs.edit().remove(KEY_PENDING).apply();
            try {
                ReportService.reportEvent("app_crash", new JSONObject(pending));
            } catch (JSONException e) {
                ReportService.reportEvent("app_crash", pending);
            }
        }
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                StringBuilder trace = new StringBuilder(String.valueOf(e));
                StackTraceElement[] frames = e == null ? new StackTraceElement[0] : e.getStackTrace();
                for (int i = 0; i < frames.length && i < 10; i++) {
                    trace.append("\n").append(frames[i]);
                }
                try {
                    String crash = new JSONObject().put("p", ActivityThread.currentProcessName())
                            .put("e", trace.toString()).toString();
                    prefs.edit().putString(KEY_PENDING, crash).commit();
                } catch (JSONException ignored) {
                }
                if (debug) {
                    Log.e("CrashSDK", trace.toString());
                }
                if (previous != null) {
                    previous.uncaughtException(t, e);
                }
            }
        });
    }
}
