/*
 * Reads and writes single typed values in one app-private SharedPreferences file whose name is
 * held in prefsFileName. Every call looks the file up again from the given Context, so all methods
 * use whatever file that field names at call time. Each put method opens a fresh editor, writes
 * one key and commits synchronously, returning the success flag from commit. Each plain getter
 * delegates to its OrDefault variant with a fixed fallback: null for strings, -1 for int, long and
 * float, and false for boolean.
 */
package com.robot.main.util;

import android.content.Context;
import android.content.SharedPreferences;

public class GlobalPrefs {

    /**
     * Public and not final, so assigning another name sends every later call to a different file,
     * while values already written stay in the old one.
     */
    public static String prefsFileName = "global_config";


    public static boolean putString(Context context, String key, String value) {
        SharedPreferences prefs = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        // commit blocks until the value is written to disk and returns false when the write fails,
        // so callers can check the result.
        return editor.commit();
    }

    public static String getString(Context context, String key) {
        return getStringOrDefault(context, key, null);
    }

    public static String getStringOrDefault(Context context, String key, String defaultValue) {
        SharedPreferences prefs = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
        return prefs.getString(key, defaultValue);
    }

    public static boolean putInt(Context context, String key, int value) {
        SharedPreferences prefs = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        return editor.commit();
    }

    public static int getInt(Context context, String key) {
        // A stored -1 and a missing key both return -1 here; call getIntOrDefault with another
        // fallback when -1 is a real value.
        return getIntOrDefault(context, key, -1);
    }

    public static int getIntOrDefault(Context context, String key, int defaultValue) {
        SharedPreferences prefs = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
        // SharedPreferences throws ClassCastException when the key holds a value of another type,
        // for example one written with putLong.
        return prefs.getInt(key, defaultValue);
    }

    public static boolean putLong(Context context, String key, long value) {
        SharedPreferences prefs = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        return editor.commit();
    }

    public static long getLong(Context context, String key) {
        return getLongOrDefault(context, key, -1L);
    }

    public static long getLongOrDefault(Context context, String key, long defaultValue) {
        SharedPreferences prefs = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
        return prefs.getLong(key, defaultValue);
    }

    public static boolean putFloat(Context context, String key, float value) {
        SharedPreferences prefs = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat(key, value);
        return editor.commit();
    }

    public static float getFloat(Context context, String key) {
        return getFloatOrDefault(context, key, -1f);
    }

    public static float getFloatOrDefault(Context context, String key, float defaultValue) {
        SharedPreferences prefs = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
        return prefs.getFloat(key, defaultValue);
    }

    public static boolean putBoolean(Context context, String key, boolean value) {
        SharedPreferences prefs = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        return editor.commit();
    }

    public static boolean getBoolean(Context context, String key) {
        return getBooleanOrDefault(context, key, false);
    }

    public static boolean getBooleanOrDefault(Context context, String key, boolean defaultValue) {
        SharedPreferences prefs = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
        return prefs.getBoolean(key, defaultValue);
    }

    /**
     * Removes every key in the file, including keys written by other code that uses the same file
     * name.
     */
    public static boolean clearAll(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        return editor.commit();

    }
}
