/*
 * Wraps a LocInstalledApk as a list tile that offers every action. The constructor copies the
 * package name and marks the item fresh when the app has not been launched for user 0. It then
 * loads label and icon from the first installed user's ApplicationInfo and takes the index from
 * AppIndexManager. Path and install flags are read from the wrapped apk on each call, while label,
 * icon and index are snapshots taken at construction.
 */
package com.robot.main.home.models;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.garritix.main.li.parcel.LocInstalledApk;
import com.robot.main.home.AppIndexManager;

public class InstalledAppItem implements AppItem {
    public Drawable icon;
    public String packageName;
    public String label;
    public int index;
    public boolean hidden;
    public boolean pinned;
    public LocInstalledApk apk;
    public boolean checked;
    public boolean fresh;

    public InstalledAppItem(Context context, LocInstalledApk apk) {
        this.apk = apk;
        packageName = apk.packageName;
        // Fresh means not launched for user 0, and isNew reports this value.
        fresh = !apk.isLaunched(0);
        // When the app has no installed users, label and icon stay null.
        if (apk.getInstalledUsers().length != 0)
            loadAppInfo(context, apk.getApplicationInfo(apk.getInstalledUsers()[0]));
        index = AppIndexManager.getInstance().getAppIndex(packageName);
    }

    private void loadAppInfo(Context context, ApplicationInfo info) {
        if (info == null)
            return;
        PackageManager pm = context.getPackageManager();
        // Any failure while loading is printed and swallowed, so whatever was assigned before it
        // stays. For example, the label can be set while the icon stays null.
        try {
            CharSequence label = info.loadLabel(pm);
            if (label != null) {
                this.label = label.toString();
            }
            icon = info.loadIcon(pm);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public boolean isNew() {
        return fresh;
    }

    @Override
    public Drawable getIcon() {
        return icon;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public String getPackageName() {
        return packageName;
    }

    @Override
    public int getIndex() {
        return index;
    }

    @Override
    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public boolean canUninstall() {
        return true;
    }

    @Override
    public boolean canLaunch() {
        return true;
    }

    @Override
    public boolean canShare() {
        return true;
    }

    @Override
    public boolean canRate() {
        return true;
    }

    @Override
    public boolean isSelectable() {
        // An item whose label equals this exact string is not selectable. An item without a loaded
        // label is selectable.
        return !"一键赚钱".equals(getLabel());
    }

    @Override
    public String getApkPath() {
        return apk.apkPath;
    }

    @Override
    public int getInstallFlags() {
        return apk.installFlags;
    }
}
