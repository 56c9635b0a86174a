package com.robot.main.home.apps;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.garritix.main.core.client.app.ClientApplication;
import com.garritix.main.li.client.manager.AppManager;
import com.garritix.main.li.parcel.LocInstallResult;
import com.garritix.main.li.parcel.LocInstalledApk;
import com.garritix.main.li.server.robservice.pm.AppManagerService;
import com.robot.main.abs.ui.UiUtils;
import com.robot.main.db.RecommendDao;
import com.robot.main.home.models.ApkData;
import com.robot.main.home.models.ApkDataLite;
import com.robot.main.home.models.AppItem;
import com.robot.main.home.models.InstalledAppItem;
import com.robot.ui.inf.LibAppPluginOps;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.jdeferred.Promise;
import org.jdeferred.multiple.MasterProgress;
import org.jdeferred.multiple.MultipleResults;
import org.jdeferred.multiple.OneReject;

/**
 * The apps the home grid and the add-apps list are built from: the apps installed on the phone (through
 * InstalledAppCache, which the engine's outside package list fills), the clones inside the engine, and the
 * recommendation maps the CMS stored in RecommendDao. The loaders run on UiUtils' deferred manager, so each
 * done() callback runs on the main thread.
 */
public class AppDataLoader implements AppDataSource {
    private final Context context;

    public AppDataLoader(Context context) {
        this.context = context;
    }

    /**
     * The host itself, the engine's ignored packages, and the packages HookAppChecker hides (the GMS family
     * excepted) cannot be cloned.
     */
    public static boolean shouldSkip(PackageInfo info) {
        return LibAppPluginOps.getHostPkg().equals(info.packageName) || LibAppPluginOps.isIgnorePkg(info.packageName)
                || InstalledAppCache.shouldSkip(info);
    }

    /** Recommended home tiles leave out what the add-apps list leaves out. */
    public static boolean isExcluded(PackageInfo info) {
        return shouldSkip(info);
    }

    /** One row per package: apkPath is publicSourceDir (else sourceDir); packageInfo is kept for the icon. */
    public static List<ApkData> loadApkDataList(Context context, List<PackageInfo> packages, boolean selected) {
        PackageManager pm = context.getPackageManager();
        List<ApkData> list = new ArrayList<>();
        for (PackageInfo info : packages) {
            ApplicationInfo appInfo = info.applicationInfo;
            ApkData data = new ApkData();
            data.packageName = info.packageName;
            data.apkPath = appInfo.publicSourceDir != null ? appInfo.publicSourceDir : appInfo.sourceDir;
            data.selected = selected;
            data.label = appInfo.loadLabel(pm);
            data.icon = appInfo.loadIcon(pm);
            data.packageInfo = info;
            list.add(data);
        }
        return list;
    }

    /** A fresh copy each time, so callers may filter it. */
    private static List<PackageInfo> devicePackages() {
        List<PackageInfo> cached = InstalledAppCache.getInstance().getInstalledPackages();
        if (cached == null) return new ArrayList<>();
        synchronized (cached) {
            return new ArrayList<>(cached);
        }
    }

    private List<AppItem> virtualApps() {
        List<AppItem> items = new ArrayList<>();
        List<LocInstalledApk> apks = ClientApplication.getInstance().getInstalledApps(0, 1);
        if (apks == null) return items;
        for (LocInstalledApk apk : apks) {
            items.add(new InstalledAppItem(context, apk));
        }
        return items;
    }

    /** The CMS's frequently used apps, package to package, in the server's order. */
    public Promise<LinkedHashMap<String, String>, Throwable, Void> loadRecommendMap(Context context) {
        return UiUtils.getDeferredManager().when(() -> RecommendDao.loadRecommendPackages(context, "freq"));
    }

    /** The clones of user 0, as home tiles. */
    public Promise<List<AppItem>, Throwable, Void> queryVirtualApps() {
        return loadAppEntries();
    }

    /** Removes the clone from the engine. */
    public void uninstall(AppItem item, int userId) {
        uninstallEntry(item, userId);
    }

    @Override
    public Promise<List<AppItem>, Throwable, Void> loadAppEntries() {
        return UiUtils.getDeferredManager().when(this::virtualApps);
    }

    @Override
    public Promise<List<PackageInfo>, Throwable, Void> loadInstalledPackages(Context context) {
        return UiUtils.getDeferredManager().when(AppDataLoader::devicePackages);
    }

    /** The APK file, or every file of a folder, read as an archive. */
    @Override
    public Promise<List<ApkData>, Throwable, Void> loadApkFiles(Context context, File apkFile) {
        return UiUtils.getDeferredManager().when(() -> {
            List<PackageInfo> infos = new ArrayList<>();
            File[] files = apkFile.isDirectory() ? apkFile.listFiles() : new File[]{apkFile};
            for (File file : files) {
                PackageInfo info = context.getPackageManager().getPackageArchiveInfo(file.getPath(), 0);
                if (info == null) continue;
                info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = file.getPath();
                infos.add(info);
            }
            return loadApkDataList(context, infos, true);
        });
    }

    /** The argument is a package name (the package receiver's), of an app installed on the phone. */
    @Override
    public Promise<ApkData, Throwable, Void> loadApkData(String packageName) {
        return UiUtils.getDeferredManager().when(() -> {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            return loadApkDataList(context, java.util.Collections.singletonList(info), true).get(0);
        });
    }

    /** The phone's apps without those that cannot be cloned. */
    @Override
    public Promise<List<PackageInfo>, Throwable, Void> loadPackages(Context context) {
        return UiUtils.getDeferredManager().when(() -> {
            List<PackageInfo> list = devicePackages();
            list.removeIf(AppDataLoader::shouldSkip);
            return list;
        });
    }

    @Override
    public LocInstallResult installApk(ApkDataLite dataLite) {
        // Clone mode (32) with 0x80, the flags the home screen installs with.
        return AppManager.get().installApp(dataLite.apkPath, AppManagerService.INSTALL_DEPEND_SYSTEM | 0x80);
    }

    /**
     * What RecommendAppsPresenter reads by index: 0 the phone's apps, 1 the CMS's frequent apps, 2 its other
     * recommended apps, 3 the phone's apps again (the count behind the match report).
     */
    @Override
    public Promise<MultipleResults, OneReject, MasterProgress> loadAppsAndRecommendations(Context context) {
        return UiUtils.getDeferredManager().when(
                (Callable<List<PackageInfo>>) AppDataLoader::devicePackages,
                (Callable<LinkedHashMap<String, String>>) () -> RecommendDao.loadRecommendPackages(context, "freq"),
                (Callable<LinkedHashMap<String, String>>) () -> RecommendDao.loadRecommendPackages(context, "other"),
                (Callable<List<PackageInfo>>) AppDataLoader::devicePackages);
    }

    /** Uninstalls the clone of the item's package for that user; the cached tile goes with it. */
    @Override
    public boolean uninstallEntry(AppItem appEntry, int userId) {
        boolean removed = LibAppPluginOps.uninstallPackageAsUser(appEntry.getPackageName(), userId);
        AppInfoCache.getInstance().removeCached(appEntry.getPackageName());
        return removed;
    }

    /** The phone's app list is read again on the next load (InstalledAppCache reloads a null list). */
    @Override
    public void refresh() {
        InstalledAppCache.installedPackages = null;
    }
}
