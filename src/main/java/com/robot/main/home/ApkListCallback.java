package com.robot.main.home;

import com.robot.main.home.models.ApkDataLite;

import java.util.List;

/**
 * Receives the loaded APK entries together with the position and isYoutube values passed through.
 */
public interface ApkListCallback {
    void onApkListLoaded( List<ApkDataLite> local, int position, boolean isYoutube);
}
