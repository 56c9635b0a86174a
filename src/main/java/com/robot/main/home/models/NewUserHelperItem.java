package com.robot.main.home.models;

import android.graphics.drawable.Drawable;

/**
 * A helper tile labelled "新手帮助" (opens InlandNewUserHelper) or "敬请期待" (does nothing). It has
 * no package and no menu.
 */
public class NewUserHelperItem implements AppItem {
    public String label;

    public NewUserHelperItem(String label) {
        this.label = label;
    }

    @Override
    public boolean isChecked() {
        return false;
    }

    @Override
    public boolean isNew() {
        return false;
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
    public Drawable getIcon() {
        return null;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public String getPackageName() {
        return null;
    }

    @Override
    public int getIndex() {
        return 0;
    }

    @Override
    public void setIndex(int index) {
    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    @Override
    public String getApkPath() {
        return "";
    }

    @Override
    public int getInstallFlags() {
        return 0;
    }
}
