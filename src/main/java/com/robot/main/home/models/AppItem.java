/*
 * Contract for one app tile in a list: display data, which actions the tile offers, whether it can
 * be selected, and a settable index.
 */
package com.robot.main.home.models;

import android.graphics.drawable.Drawable;

public interface AppItem {

    boolean isChecked();

    boolean isNew();

    boolean canUninstall();

    boolean canLaunch();

    boolean canShare();

    boolean canRate();

    Drawable getIcon();

    String getLabel();

    String getPackageName();

    int getIndex();

    void setIndex(int index);

    boolean isSelectable();

    String getApkPath();

    int getInstallFlags();
}
