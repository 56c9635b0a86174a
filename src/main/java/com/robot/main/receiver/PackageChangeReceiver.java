package com.robot.main.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.robot.main.util.TraceHelper;

/**
 * Registered by BaseApplication in the main process for apps installed, updated or removed outside the app: each
 * change goes to the trail as "package_changed-<action>-<package>".
 */
public class PackageChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String pkg = intent.getData() == null ? null : intent.getData().getSchemeSpecificPart();
        TraceHelper.trace("package_changed-" + intent.getAction() + "-" + pkg);
    }
}
