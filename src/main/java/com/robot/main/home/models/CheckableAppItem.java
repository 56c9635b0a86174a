package com.robot.main.home.models;

import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;

/**
 * Selectability follows the flagged field. All action capabilities stay off and the item is never
 * reported as checked.
 */
public class CheckableAppItem implements AppItem {
    public Drawable icon;
    public String label;
    public String packageName;
    public PackageInfo packageInfo;
    public int index;
    /**
     * Starts false, so a new item is not selectable until flagged is set.
     */
    public boolean flagged = false;

    public boolean isFlagged() {
        return flagged;
    }

    @Override
    public boolean isChecked() {
        // Stays false whatever flagged holds.
        return false;
    }

    @Override
    public boolean isNew() {
        return false;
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
        return false;
    }

    @Override
    public boolean canLaunch() {
        return false;
    }

    @Override
    public boolean canShare() {
        return false;
    }

    @Override
    public boolean canRate() {
        return false;
    }

    @Override
    public boolean isSelectable() {
        return flagged;
    }

    @Override
    public String getApkPath() {
        return "";
    }

    @Override
    public int getInstallFlags() {
        return 0;
    }


    public PackageInfo getPackageInfo() {
        return packageInfo;
    }
}
