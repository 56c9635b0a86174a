package com.garritix.main.li.helper.ui;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Activity lifecycle callbacks that theme the screens of one app: registered on the application,
 * they report each activity just before its create and resume (onActivityCreateBefore /
 * onActivityResumeBefore) under its key, the activity's simple class name.
 */
public abstract class ThemeSettings implements Application.ActivityLifecycleCallbacks {
    /**
     * "day" or "night"; the themers read it.
     */
    public static String themeMode = "day";

    public abstract boolean isTargetPackage(String packageName);

    public abstract ThemeDelegate createDelegate(String activityKey, Activity activity);

    public void onActivityCreateBefore(Activity activity) {
    }

    public void onActivityResumeBefore(Activity activity) {
    }

    public void onLifecycleEvent(Object event, Object activity) {
    }

    protected String getActivityKey(Activity activity) {
        return activity.getClass().getSimpleName();
    }

    @Override
    public void onActivityPreCreated(Activity activity, Bundle savedInstanceState) {
        onActivityCreateBefore(activity);
    }

    @Override
    public void onActivityPreResumed(Activity activity) {
        onActivityResumeBefore(activity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
