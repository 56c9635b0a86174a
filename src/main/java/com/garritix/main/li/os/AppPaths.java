package com.garritix.main.li.os;

import com.garritix.main.core.client.app.ClientApplication;

import java.io.File;

/**
 * The engine's folders, all under <host data dir>/v/: app/<pkg>/ holds a clone's APK (base.apk)
 * and odex, user/<id>/<pkg>/ a clone's data for one virtual user, and the engine's own files sit
 * in v/ itself.
 */
public class AppPaths {

    public static File getBaseDir() {
        return new File(ClientApplication.get().getContext().getApplicationInfo().dataDir, "v");
    }

    public static File getDataFile(String name) {
        return new File(getBaseDir(), name);
    }

    public static File getConfigFile() {
        return getDataFile(".dasettings");
    }

    public static File getAppDir() {
        return new File(getBaseDir(), "app");
    }

    public static File getPackageDir(String pkg) {
        return new File(getAppDir(), pkg);
    }

    public static File getPackageApk(String pkg) {
        return new File(getPackageDir(pkg), "base.apk");
    }

    public static File getOdexFile(String pkg) {
        return new File(getPackageDir(pkg), "base.odex");
    }

    public static File getUserDir(int userId) {
        return new File(new File(getBaseDir(), "user"), String.valueOf(userId));
    }

    public static File getUserPackageDir(int userId, String pkg) {
        return new File(getUserDir(userId), pkg);
    }
}
