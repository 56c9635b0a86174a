package com.robot.ui.util;

import android.content.Context;

import com.robot.main.util.AppPreferences;
import com.robot.main.util.LogUtils;
import com.robot.main.util.PreferenceKeys;

/** Records the clone being launched: its package is kept under PreferenceKeys.appLaunchTriggerdKey. */
public class LaunchTracker {

    public static void track(Context context, String packageName) {
        LogUtils.info("LaunchTracker", "launch " + packageName);
        AppPreferences.getInstance().putString(PreferenceKeys.appLaunchTriggerdKey, packageName);
    }
}
