package com.garritix.main.li.server.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.garritix.main.li.client.manager.AppManager;
import com.garritix.main.li.parcel.LocInstalledApk;
import com.garritix.main.li.os.LocalUserHandle;
import com.garritix.main.li.server.robservice.pm.AppManagerService;

/**
 * Registered in the engine server for the device's package changes. A clone installed with
 * INSTALL_DEPEND_SYSTEM runs from the device app's own APK: when that app is removed the clone
 * goes too; when it is replaced the clone is installed again from the new APK. Clones with their
 * own copy are left alone.
 */
public class AppChangedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getData() == null) {
            return;
        }
        String pkg = intent.getData().getSchemeSpecificPart();
        LocInstalledApk apk = AppManager.get().getInstalledApk(pkg, LocalUserHandle.USER_OWNER);
        if (apk == null || (apk.installFlags & AppManagerService.INSTALL_DEPEND_SYSTEM) == 0) {
            return;
        }
        if (Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction())) {
            try {
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(pkg, 0);
                AppManager.get().installApp(info.sourceDir, apk.installFlags);
            } catch (PackageManager.NameNotFoundException e) {
                AppManager.get().removeApp(pkg);
            }
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())
                && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
            AppManager.get().removeApp(pkg);
        }
    }
}
