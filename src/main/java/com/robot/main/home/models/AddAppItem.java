package com.robot.main.home.models;

import android.graphics.drawable.Drawable;

/**
 * The add tile kept at index 0 of the home grid. It has no package (so no stored index and no
 * menu); the adapter draws its icon from R.drawable.img_addapp.
 */
public class AddAppItem implements AppItem {
    public String label = "添加应用";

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
