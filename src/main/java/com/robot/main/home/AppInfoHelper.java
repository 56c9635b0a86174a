/*
 * Builds TaskAppItem lists for running, whitelisted and installed apps, with labels and icons from
 * PackageManager, and stores the package whitelist in AppPreferences. The whitelist is stored as a
 * count under "white_list_proc_size" plus one string per index under "process_pkg_name_item_N".
 * getRunningApps merges processes of one package into a single item, getInstalledApps leaves out
 * whitelisted packages, and getWhiteListApps turns the saved whitelist into items. getInstance
 * builds a new object on every call, so nothing is carried between calls through the instance.
 */
package com.robot.main.home;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.format.Formatter;

import androidx.annotation.NonNull;

import com.garritix.main.core.client.app.ClientApplication;
import com.garritix.main.li.client.system.ProcessClient;
import com.garritix.main.li.parcel.LocInstalledApk;
import com.garritix.main.li.parcel.LocProcessInfo;
import com.robot.main.home.models.TaskAppItem;
import com.robot.main.util.AppPreferences;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppInfoHelper {

    /**
     * Overwritten by every getInstance call.
     */
    public static AppInfoHelper instance;

    public static AppInfoHelper getInstance() {
        instance = new AppInfoHelper();
        return instance;
    }

    /**
     * Reads exactly the stored count of entries, so an empty store gives an empty list; a missing
     * index adds null rather than being skipped.
     */
    public  static List<String> getWhiteList() {
        List<String> whiteList = new ArrayList<>();

        SharedPreferences preferences = AppPreferences.getInstance();
        int size = preferences.getInt("white_list_proc_size", 0);
        for (int i = 0; i < size; ++i) {
            whiteList.add(preferences.getString("process_pkg_name_item_" + i, null));
        }

        return whiteList;
    }

    /**
     * Writes the count first and then each index in order; commit writes to disk synchronously
     * before returning.
     */
    public  static void saveWhiteList(List<String> whiteList) {
        SharedPreferences.Editor editor = AppPreferences.getInstance().edit();
        editor.putInt("white_list_proc_size", whiteList.size());
        // Indexes at or beyond the new size are not removed, but getWhiteList never reads them
        // because it stops at the stored count. Saving 2 entries after 3 leaves item_2 on disk
        // unread.
        for (int i = 0; i < whiteList.size(); ++i) {
            editor.remove("process_pkg_name_item_" + i);
            editor.putString("process_pkg_name_item_" + i, whiteList.get(i));
        }
        editor.commit();
    }

    /**
     * Returns ActivityManager's availMem, the system-wide available memory in bytes.
     */
    public static long getAvailableMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        return mi.availMem;
    }

    /**
     * Falls back to the package name when the package is not installed, so the result is empty
     * only if the package name or its label is empty.
     */
    public static String getAppLabel(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo appInfo = pm.getApplicationInfo(packageName, 0);
            return appInfo.loadLabel(pm).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return packageName;
        }
    }
    /**
     * 转换文件大小,
     *
     * @param fileSize 文件大小
     * @return M/KB/B
     */
    public static String formatFileSize(long fileSize, Activity activity) {
        // Formatter picks the unit and locale formatting from the byte count and context.
        return Formatter.formatFileSize(activity, fileSize);
    }


    /**
     * Returns null for a package that is not installed; callers pass that null icon into
     * TaskAppItem unchanged.
     */
    public Drawable getAppIcon(String packageName, Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(packageName, 0);
            return appInfo.loadIcon(pm);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    @NonNull
    public static HashMap<String, TaskAppItem> getRunningApps(Context context) {
        // load running apps
        List<LocProcessInfo> appInfoList = ProcessClient.getInstance().getRunningProcesses();
        // Keyed by package name, so a package with several processes becomes one entry.
        HashMap<String, TaskAppItem> runningAppList = new HashMap<>();
        for (int i = 0; i < appInfoList.size(); i++) {
            LocProcessInfo locProcInfo = appInfoList.get(i);
            String pkgName = locProcInfo.packageName;
            // Label and icon are resolved for every process, including ones that only add memory
            // to an existing entry.
            String label = AppInfoHelper.getInstance().getAppLabel(context, locProcInfo.packageName);

            Drawable icon = AppInfoHelper.getInstance().getAppIcon(locProcInfo.packageName, context);
            Long memory = locProcInfo.memUsed;
            // Later processes of a package add their memory to the first item. Processes using 30
            // and 20 give one item with memory 50.
            if (runningAppList.keySet().contains(locProcInfo.packageName)) {
                TaskAppItem i2 = runningAppList.get(locProcInfo.packageName);
                i2.memory += memory;
            } else {
                // The whitelist is re-read from preferences for each new package.
                List<String> whiteList = AppInfoHelper.getInstance().getWhiteList();
                boolean isInWhiteList = whiteList.contains(locProcInfo.packageName);
                // Skips items whose label is empty, for example when the package name is empty.
                if (!TextUtils.isEmpty(label)) {
                    TaskAppItem item = new TaskAppItem(label, memory, icon, pkgName, isInWhiteList);
                    runningAppList.put(locProcInfo.packageName, item);
                }
            }
        }
        return runningAppList;
    }


    // 通过正在运行的App列表  取出未受保护的App的标签
    @NonNull
    public static List<String> getUnprotectedLabels(Activity activity) {
        // A copy-on-write list lets callers iterate it while it is modified without a
        // ConcurrentModificationException.
        List<String> appitems = new CopyOnWriteArrayList<>();

        Collection<TaskAppItem> values = getRunningApps(activity).values();
        for (TaskAppItem value : values) {
            // Keeps only items whose selected flag is false; getRunningApps sets that flag from
            // whitelist membership.
            if (!value.selected) {
                appitems.add(value.label);
            }
        }
        return appitems;
    }

    @NonNull
    public static List<TaskAppItem> getWhiteListApps(Context context) {
        List<TaskAppItem> whiteListApps = new ArrayList<>();

        List<String> whiteList = AppInfoHelper.getInstance().getWhiteList();
        // Each saved package becomes an item, even if it is no longer installed; such items get
        // the package name as label and a null icon.
        if (whiteList.size() > 0 && whiteList != null) {
            for (String white : whiteList) {
                String label = AppInfoHelper.getInstance().getAppLabel(context, white);
                Drawable icon = AppInfoHelper.getInstance().getAppIcon(white, context);
                TaskAppItem item = new TaskAppItem(label, icon, white);
                whiteListApps.add(item);
            }
        }
        return whiteListApps;
    }

    @NonNull
    public static List<TaskAppItem> getInstalledApps(Context context) {
        ClientApplication clientApplication = ClientApplication.getInstance();
        List<LocInstalledApk> installedApks = clientApplication.getInstalledApps(0, 1);

        List<TaskAppItem> appList = new ArrayList<>();
        List<String> whiteList = AppInfoHelper.getInstance().getWhiteList();

        if (installedApks.size() > 0 && installedApks != null) {
            for (int i = 0; i < installedApks.size(); i++) {
                LocInstalledApk apk = installedApks.get(i);
                String pkgName = apk.packageName;
                String label = AppInfoHelper.getInstance().getAppLabel(context, pkgName);
                Drawable icon = AppInfoHelper.getInstance().getAppIcon(pkgName, context);
                // Whitelisted packages are left out, so this list and getWhiteListApps do not
                // overlap.
                if (!whiteList.contains(pkgName)) {
                    TaskAppItem item = new TaskAppItem(label, icon, pkgName);
                    appList.add(item);
                }
            }
        }
        return appList;
    }
}
