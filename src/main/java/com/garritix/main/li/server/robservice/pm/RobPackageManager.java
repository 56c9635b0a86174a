/*
 * Answers package queries for clones from the per-user records that AppManager returns, keeping no
 * state of its own.
 */
package com.garritix.main.li.server.robservice.pm;

import android.content.pm.ProviderInfo;

import com.garritix.main.li.client.manager.AppManager;
import com.garritix.main.li.parcel.LocInstalledApk;

import java.util.List;

/**
 * Package queries over the clones, answered from the clone manager's records.
 */
public class RobPackageManager {
    private static final RobPackageManager instance = new RobPackageManager();

    public static RobPackageManager get() {
        return instance;
    }

    public boolean isPackageInstalled(int userId, String pkg) {
        return AppManager.get().getInstalledApk(pkg, userId) != null;
    }

    /**
     * The provider of a clone of that user that serves the authority, or null.
     */
    public ProviderInfo resolveContentProvider(String authority, int flags, int userId) {
        List<LocInstalledApk> apks = AppManager.get().listInstalledApks(userId);
        for (LocInstalledApk apk : apks) {
            if (apk.packageInfo == null || apk.packageInfo.providers == null) {
                continue;
            }
            for (ProviderInfo provider : apk.packageInfo.providers) {
                // An authority field may list several names separated by semicolons, so "a;b"
                // matches a query for "b". The first match in list order wins and is returned as a
                // copy carrying the user's ApplicationInfo, so the record's own ProviderInfo is
                // left untouched.
                if (provider.authority != null && java.util.Arrays.asList(provider.authority.split(";")).contains(authority)) {
                    ProviderInfo info = new ProviderInfo(provider);
                    info.applicationInfo = apk.getApplicationInfo(userId);
                    return info;
                }
            }
        }
        return null;
    }
}
