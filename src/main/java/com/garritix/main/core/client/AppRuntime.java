package com.garritix.main.core.client;

import android.app.Application;

/**
 * The clone that runs in this process: set when the clone's process starts (its first stub
 * component attaches), null packages before. One instance, under get() and getInstance().
 */
public class AppRuntime {
    private static final AppRuntime instance = new AppRuntime();

    private volatile String packageName;
    private volatile int userId;

    public static AppRuntime get() {
        return instance;
    }

    public static AppRuntime getInstance() {
        return instance;
    }

    public void bind(String packageName, int userId) {
        this.packageName = packageName;
        this.userId = userId;
    }

    public String getCurrentPackage() {
        return packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getUserId() {
        return userId;
    }

    /**
     * The clone's own Application. The stand-in clone runtime loads no clone code, so there is
     * none: null.
     */
    public Application getCurrentApplication() {
        return null;
    }
}
