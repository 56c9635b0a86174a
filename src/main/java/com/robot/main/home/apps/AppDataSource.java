package com.robot.main.home.apps;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.garritix.main.li.parcel.LocInstallResult;
import com.robot.main.home.models.ApkData;
import com.robot.main.home.models.ApkDataLite;
import com.robot.main.home.models.AppItem;

import java.io.File;
import java.util.List;

import org.jdeferred.Promise;
import org.jdeferred.multiple.MasterProgress;
import org.jdeferred.multiple.MultipleResults;
import org.jdeferred.multiple.OneReject;

/**
 * Loaders return jdeferred promises that resolve with the result or reject with a Throwable.
 * loadAppsAndRecommendations joins several promises and rejects with the first failure as a OneReject.
 * installApk and uninstallEntry run synchronously.
 */
public interface AppDataSource {
    Promise<List<AppItem>, Throwable, Void> loadAppEntries();
    Promise<List<PackageInfo>, Throwable, Void> loadInstalledPackages(Context context);
    Promise<List<ApkData>, Throwable, Void> loadApkFiles(Context context, File apkFile);
    Promise<ApkData, Throwable, Void> loadApkData(String packageName);
    Promise<List<PackageInfo>, Throwable, Void> loadPackages(Context context);
    LocInstallResult installApk(ApkDataLite dataLite);
    Promise<MultipleResults, OneReject, MasterProgress> loadAppsAndRecommendations(Context context);
    boolean uninstallEntry(AppItem appEntry, int userId);
    void refresh();
}
