/*
 * Tile for a recommended package, filled through public fields. It offers no actions, is always
 * selectable, and is never checked or new. It reports an empty APK path and zero install flags,
 * and exposes its PackageInfo through a getter.
 */
package com.robot.main.home.models;

import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;

public class RecommendAppItem implements AppItem {
    public Drawable icon;
    public String label;
    public String packageName;
    public PackageInfo packageInfo;
    public int index;
    public boolean enabled;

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

    @Override
    public boolean isSelectable() {
        // Selectability does not depend on enabled or on any other field.
        return true;
    }

    @Override
    public String getApkPath() {
        return "";
    }

    @Override
    public int getInstallFlags() {
        return 0;
    }


    /**
     * Returns the stored reference, which is null until a caller sets packageInfo.
     */
    public PackageInfo getPackageInfo() {
        return packageInfo;
    }
}
