package com.robot.main.util;

/** The same store as AppPreferences under the name some callers use. */
public class PrefsUtils {

    public static AppPreferences getInstance() {
        return AppPreferences.getInstance();
    }
}
