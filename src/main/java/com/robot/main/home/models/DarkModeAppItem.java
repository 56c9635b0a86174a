package com.robot.main.home.models;

import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;

/**
 * The WhatsApp Dark Mode tile. Selectability follows cloned (WhatsApp installed inside as user 0).
 * All action capabilities stay off and the item is never reported as checked.
 */
public class DarkModeAppItem implements AppItem {
    public Drawable icon;
    public String label;
    public String packageName;
    public PackageInfo packageInfo;
    public int index;
    /**
     * Starts false, so a new item is not selectable until cloned is set.
     */
    public boolean cloned = false;

    public boolean isCloned() {
        return cloned;
    }

    @Override
    public boolean isChecked() {
        // Stays false whatever cloned holds.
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
        return cloned;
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
