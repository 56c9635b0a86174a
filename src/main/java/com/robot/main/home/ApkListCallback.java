package com.robot.main.home;

import com.robot.main.home.models.ApkDataLite;

import java.util.List;

/**
 * Receives the APKs picked for cloning, their install mode and whether to launch after install.
 */
public interface ApkListCallback {
    void onApkListLoaded( List<ApkDataLite> apks, int installMode, boolean launchAfterInstall);
}
