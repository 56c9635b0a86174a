package com.garritix.main.li.client.system;

import android.content.pm.PackageInfo;
import android.os.Parcel;

import com.garritix.main.li.client.manager.AppManager;
import com.garritix.main.li.parcel.LocInstalledApk;

/**
 * Package info of the clones, as the clone of a user sees it.
 */
public class PackageManagerClient {
    private static final PackageManagerClient instance = new PackageManagerClient();

    public static PackageManagerClient get() {
        return instance;
    }

    /**
     * The info read from the clone's APK at install (with its components, whatever flags ask),
     * its ApplicationInfo pointing at the engine's copy and the user's data; null when that user
     * has no such clone.
     */
    public PackageInfo getPackageInfo(String pkg, int flags, int userId) {
        LocInstalledApk apk = AppManager.get().getInstalledApk(pkg, userId);
        if (apk == null || apk.packageInfo == null) {
            return null;
        }
        Parcel p = Parcel.obtain();
        try {
            apk.packageInfo.writeToParcel(p, 0);
            p.setDataPosition(0);
            PackageInfo info = PackageInfo.CREATOR.createFromParcel(p);
            info.applicationInfo = apk.getApplicationInfo(userId);
            return info;
        } finally {
            p.recycle();
        }
    }
}
