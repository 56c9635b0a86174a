/*
 * Tile filled through public fields that offers no actions, is always selectable, and is never
 * checked or new. It reports an empty APK path and zero install flags. It keeps a PackageInfo
 * field with no getter, so code that needs it must read the field directly.
 */
package com.robot.main.home.models;

import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;

public class PlainAppItem implements AppItem {
    public Drawable icon;
    public String label;
    public String packageName;
    public PackageInfo packageInfo;
    public int index;


    @Override
    public boolean isChecked() {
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

    /**
     * Selectable regardless of any field, even when label or packageName is null.
     */
    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public String getApkPath() {
        // Empty string rather than null, so string calls on the path do not throw.
        return "";
    }

    @Override
    public int getInstallFlags() {
        return 0;
    }
}
