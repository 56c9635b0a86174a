/*
 * Builds a tile for one app under a given user id from an InstalledAppItem. It takes the label and
 * a separate copy of the icon from that item, but fetches its own LocInstalledApk through
 * LibAppPluginOps. Package name, path and install flags all come from the fetched apk, while
 * freshness is checked against userId. The tile offers every action but is never selectable.
 */
package com.robot.main.home.models;

import android.graphics.drawable.Drawable;

import com.garritix.main.li.parcel.LocInstalledApk;
import com.robot.ui.inf.LibAppPluginOps;

public class LocalApkItem implements AppItem {
    public LocInstalledApk apk;
    public Drawable icon;
    public String label;
    public boolean checked;
    public boolean fresh;
    public int index;
    public int userId;

    public LocalApkItem(InstalledAppItem appItem, int userId) {
        this.userId = userId;
        // The lookup passes 0 rather than userId. The constructor dereferences the result on the
        // next step, so it must be non-null.
        apk = LibAppPluginOps.getInstalledAppInfo(appItem.packageName, 0);
        // The launch check passes this item's userId, whereas InstalledAppItem passes 0.
        fresh = !apk.isLaunched(userId);
        if (appItem.icon != null) {
            // Copy the icon so this item does not share drawable state with the source item
            Drawable.ConstantState drawableState = appItem.icon.getConstantState();
            if (drawableState != null)
                icon = drawableState.newDrawable();
        }
        // The label is the same String reference; Strings are immutable, so sharing it is
        // harmless.
        label = appItem.label;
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
        return apk.packageName;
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
        return false;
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
