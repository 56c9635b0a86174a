package com.garritix.main.core.client;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.garritix.main.li.client.manager.AppManager;
import com.garritix.main.li.server.robservice.pm.AppManagerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The native libraries of a clone that runs from the device app's own APK (under /data/app/).
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceUtilsTest {

    @Test
    public void aCloneWhoseApkFolderIsGoneCopiesNothingYet() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.chat";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "com.example.chat";
        info.applicationInfo.sourceDir = "/data/app/com.example.chat-1/base.apk";
        shadowOf(app.getPackageManager()).installPackage(info);
        AppManager.get().installApp(info.applicationInfo.sourceDir, AppManagerService.INSTALL_DEPEND_SYSTEM);

        DeviceUtils.copyNativeLibsIfNeeded(app, "com.example.chat");

        assertFalse(app.getSharedPreferences("check_so", 0).contains("com.example.chat"));
    }
}
