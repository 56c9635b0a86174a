package com.robot.ui.inf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.garritix.main.core.client.app.ClientApplication;
import com.garritix.main.li.client.hook.intent.ProxyIntents;
import com.garritix.main.li.client.manager.AppManager;
import com.garritix.main.li.parcel.LocInstalledApk;
import com.garritix.main.li.server.robservice.am.RobServiceManager;

/**
 * Starts a clone's activity: the clone's process gets a stub slot N, and the host's stub
 * ProxyActivity$Activity<N> (process ":p<N>") is started with the clone's intent, its
 * ActivityInfo and the user as extras, under ProxyIntents' keys.
 */
public class LibActivityManager {

    /**
     * False when the intent names no installed clone of that user, the clone has no such
     * activity, or every stub slot is taken.
     */
    public static boolean startActivity(Intent intent, int userId) {
        ComponentName component = intent.getComponent();
        LocInstalledApk apk = component != null ? AppManager.get().getInstalledApk(component.getPackageName(), userId) : null;
        ActivityInfo info = apk != null ? findActivity(apk, component.getClassName()) : null;
        if (info == null) {
            return false;
        }
        int slot = RobServiceManager.get().selectSlot(component.getPackageName(), userId);
        if (slot < 0) {
            return false;
        }
        Context context = ClientApplication.get().getContext();
        Intent proxy = new Intent()
                .setClassName(context.getPackageName(), ProxyIntents.activityProxyPrefix + slot)
                .putExtra(ProxyIntents.intentExtra, intent)
                .putExtra(ProxyIntents.infoExtra, info)
                .putExtra(ProxyIntents.vuidExtra, userId)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(proxy);
        return true;
    }

    private static ActivityInfo findActivity(LocInstalledApk apk, String className) {
        if (apk.packageInfo != null && apk.packageInfo.activities != null) {
            for (ActivityInfo info : apk.packageInfo.activities) {
                if (info.name.equals(className)) {
                    return info;
                }
            }
        }
        return null;
    }
}
