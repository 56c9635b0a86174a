/*
 * Keeps one process-wide map from package name to InstalledAppItem, filled on demand from the
 * plugin's installed-app lookup. getAppInfo and createAppInfo guard the map with its own monitor,
 * loadAppInfoAsync runs the same lookup on the deferred manager and passes the result to a
 * callback, and removeCached drops an entry so the next request rebuilds it.
 */
package com.robot.main.home.apps;

import android.text.TextUtils;

import com.garritix.main.li.parcel.LocInstalledApk;
import com.robot.main.BaseApplication;
import com.robot.main.abs.Callback;
import com.robot.main.abs.ui.UiUtils;
import com.robot.main.home.models.InstalledAppItem;
import com.robot.ui.inf.LibAppPluginOps;

import java.util.HashMap;
import java.util.Map;

public class AppInfoCache {
    private static final AppInfoCache INSTANCE = new AppInfoCache();

    public static AppInfoCache getInstance() {
        return INSTANCE;
    }

    private final Map<String, InstalledAppItem> appInfoMap = new HashMap<>();

    /**
     * Blank or null names return null. createAppInfo takes the map's lock again while this method
     * holds it, which works because Java monitors are reentrant.
     */
    public InstalledAppItem getAppInfo(String pkg) {
        if (TextUtils.isEmpty(pkg)) return null;

        synchronized (appInfoMap) {
            InstalledAppItem appInfo = appInfoMap.get(pkg);
            if(appInfo == null){
                appInfo = createAppInfo(pkg);
            }
            return appInfo;
        }
    }

    public void loadAppInfoAsync(final String pkg, Callback<InstalledAppItem> callback) {
        // The callback runs only on success; an exception rejects the promise and never reaches
        // it.
        UiUtils.getDeferredManager().when(() -> fetchAppInfo(pkg))
                .done(callback::handle);
    }

    private InstalledAppItem fetchAppInfo(String packageName) throws Exception {
        return getAppInfo(packageName);
    }

    public void removeCached(String pkg) {
        synchronized (appInfoMap) {
            appInfoMap.remove(pkg);
        }
    }

    private InstalledAppItem createAppInfo(String pkg){
        LocInstalledApk appInfo = LibAppPluginOps.getInstalledAppInfo(pkg, 0);
        // Misses are not stored, so each later call for this package repeats the lookup.
        if(appInfo == null) return null;

        InstalledAppItem item = new InstalledAppItem(BaseApplication.getInstance(), appInfo);
        synchronized (appInfoMap) {
            appInfoMap.put(pkg, item);
        }
        return item;
    }
}
