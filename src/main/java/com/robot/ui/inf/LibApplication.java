package com.robot.ui.inf;

import android.app.Application;
import android.content.Context;

/**
 * Base of the app's Application: keeps the running instance for getLibApp().
 */
public class LibApplication extends Application {
    private static LibApplication libApp;

    public static LibApplication getLibApp() {
        return libApp;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        libApp = this;
    }
}
