/*
 * Holds a process-wide list of installed PackageInfo and a map from package name to softly held
 * ApkData, both in static fields. The first getInstance call creates the instance, registers a
 * receiver for package add, remove and replace broadcasts, and loads the list, building ApkData
 * for each listed package. After that the receiver keeps both structures in step: removals drop
 * the list entry and cached data, while adds and replaces append a PackageInfo and cache fresh
 * data.
 */
package com.robot.main.home.apps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.garritix.main.li.client.hook.check.HookAppChecker;
import com.garritix.main.li.parcel.LocInstalledApk;
import com.robot.main.BaseApplication;
import com.robot.main.home.models.ApkData;
import com.robot.main.util.LogUtils;
import com.robot.ui.inf.LibAppPluginOps;
import com.robot.ui.inf.LibGmsSupport;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @說明: 已安装的应用本地缓存
 */ 
public class InstalledAppCache {
    private static InstalledAppCache instance;
    public static List<PackageInfo> installedPackages;
    /**
     * Values are SoftReferences so cached icons and labels can be reclaimed under memory pressure;
     * the map itself is created lazily by cacheApkData.
     */
    private static Map<String, SoftReference<ApkData>> apkDataCache;

    private static BroadcastReceiver packageChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Package broadcasts carry a package: URI whose scheme-specific part is the package
            // name; with no data there is nothing to act on.
            if (intent == null || intent.getData() == null) return;

            String pkg = intent.getData().getSchemeSpecificPart();

            if(LibAppPluginOps.getHostPkg().equals(pkg) || LibAppPluginOps.isIgnorePkg(pkg)){
                return;
            }

            if(Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())){
                onPackageRemoved(pkg);

            }else if(Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())){
                onPackageAdded(pkg);

            }else if(Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction())){
                // A replaced package goes through the add path, which returns early when the
                // package is already listed, so its cached ApkData is not rebuilt.
                onPackageAdded(pkg);
            }
        }
    };

    private InstalledAppCache(){}

    public static InstalledAppCache getInstance(){
        // The check is repeated under the class lock, and it also retries the load whenever an
        // earlier attempt left the list null.
        if(instance == null || installedPackages == null){
            synchronized (InstalledAppCache.class){
                if(instance == null){
                    instance = new InstalledAppCache();

                    //监听已装package的变化
                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
                    intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
                    intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
                    intentFilter.addDataScheme("package");
                    BaseApplication.getInstance().registerReceiver(packageChangeReceiver, intentFilter);
                }

                if(installedPackages == null){
                    LogUtils.error("setdata", "setdata start 1.......");
                    // loadInstalledApps calls getInstance for each package; this does not reload
                    // because installedPackages is assigned before that loop and the class lock is
                    // reentrant.
                    loadInstalledApps();
                }
            }
        }
        return instance;
    }

    public List<PackageInfo> getInstalledPackages(){
        if(installedPackages == null){
            LogUtils.error("setdata", "setdata start 2.......");
        }
        return installedPackages;
    }

    private static void loadInstalledApps(){
        // A null result returns before anything is cached, and the next getInstance call tries
        // again.
        installedPackages = LibAppPluginOps.getOutsideRealInstalledApps();
        PackageManager packageManager = BaseApplication.getInstance().getPackageManager();
        if (installedPackages == null) return;
        for(PackageInfo packageInfo : installedPackages) {
            ApkData data = buildApkData(packageInfo, packageManager);
            if (data != null) getInstance().cacheApkData(data);
        }
    }

    private static ApkData buildApkData(PackageInfo packageInfo, PackageManager packageManager){
        if(LibAppPluginOps.getHostPkg().equals(packageInfo.packageName)){
            return null;
        }

        // Skipped packages and those with no APK path get no ApkData, though they stay in
        // installedPackages.
        if (shouldSkip(packageInfo)) return null;

        ApplicationInfo applicationInfo = packageInfo.applicationInfo;
        String apkPath = applicationInfo.publicSourceDir != null ? applicationInfo.publicSourceDir
                : applicationInfo.sourceDir;
        if(apkPath == null) return null;

        ApkData data = new ApkData();
        data.packageName = packageInfo.packageName;
        data.selected = true;
        data.apkPath = apkPath;
        data.icon = applicationInfo.loadIcon(packageManager);
        data.label = applicationInfo.loadLabel(packageManager);
        LocInstalledApk installedApp = LibAppPluginOps.getInstalledAppInfo(packageInfo.packageName, 0);
        // installFlags is set to the length of getInstalledUsers(); when the plugin has no record
        // it keeps its default.
        if (installedApp != null) data.installFlags = installedApp.getInstalledUsers().length;
        return data;
    }

    /**
     * A package is skipped only when HookAppChecker hides it and it is not in the GMS family, so
     * hidden GMS packages are still kept.
     */
    static boolean shouldSkip(PackageInfo packageInfo) {
        if (HookAppChecker.shouldHide(packageInfo.applicationInfo)) {
            if (!LibGmsSupport.isGmsFamilyPackage(packageInfo.packageName)) {
                return true;
            }
        }
        return false;
    }


    //package删除
    private static void onPackageRemoved(String packageName) {
        if (installedPackages != null) {
            synchronized (installedPackages) {
                for (PackageInfo packageInfo : installedPackages) {
                    if (packageInfo.packageName.equals(packageName)) {
                        installedPackages.remove(packageInfo);
                        // Breaking right after the removal stops the for-each before its iterator
                        // sees the changed list, which would throw
                        // ConcurrentModificationException.
                        break;
                    }
                }
            }
            // The cached ApkData is dropped even if the package was not in the list, but only once
            // the list has been loaded.
            if (apkDataCache != null) {
                apkDataCache.remove(packageName);
            }
        }
    }

    //package添加
    private static void onPackageAdded(String packageName) {
        try {
            PackageInfo packageInfo = BaseApplication.getInstance().getPackageManager().getPackageInfo(packageName, 0);
            if (installedPackages != null) {
                for (PackageInfo info : installedPackages) {
                    if (info.packageName.equals(packageName)) {
                        return;
                    }
                }
                // When the list has not been loaded, nothing is appended, yet the ApkData below is
                // still cached if the map exists.
                installedPackages.add(packageInfo);
            }

            //缓存应用数据
            ApkData data = buildApkData(packageInfo, BaseApplication.getInstance().getPackageManager());
            if (apkDataCache != null && data != null) {
                apkDataCache.put(packageName, new SoftReference<>(data));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package, such as one removed again before this runs, only logs a stack
            // trace and leaves both caches unchanged.
            e.printStackTrace();
        }
    }

    public void cacheApkData(ApkData data){
        if (apkDataCache == null) {
            apkDataCache = new HashMap<>();
        }
        apkDataCache.put(data.packageName, new SoftReference<>(data));
        LogUtils.error("put..", " pkg:" + apkDataCache.get(data.packageName).get().packageName);
    }

    /**
     * Returns null when the map has not been created, the package has no entry, or its soft
     * reference has been cleared.
     */
    public synchronized ApkData getApkData(String packageName){
        ApkData apkData = null;
        if(apkDataCache != null){
            SoftReference<ApkData> apkSoftReference = apkDataCache.get(packageName);
            if(apkSoftReference != null){
                apkData = apkSoftReference.get();
            }
        }

        return apkData;
    }
}
