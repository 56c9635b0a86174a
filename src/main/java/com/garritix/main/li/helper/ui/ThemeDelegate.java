package com.garritix.main.li.helper.ui;

import android.app.Activity;

/**
 * The theming of one activity, driven by its ThemeSettings through the activity's lifecycle;
 * applyTheme runs after each onResume.
 */
public class ThemeDelegate {
    protected final ThemeSettings settings;
    protected Activity activity;

    public ThemeDelegate(ThemeSettings settings, Activity activity) {
        this.settings = settings;
        this.activity = activity;
    }

    public void onCreate() {
    }

    public void onStart() {
    }

    public void onRestart() {
    }

    public void onResume() {
    }

    public void onPostResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void applyTheme() {
    }
}
