/*
 * Broadcast receiver whose onReceive only reads the action of the incoming intent. It reports
 * nothing, stores nothing and starts no work, so a broadcast delivered here has no visible effect.
 */
package com.robot.main.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class InstallReceiver extends BroadcastReceiver {
    private static final String TAG = "InstallReceiver";
    private static final boolean DEBUG = false;

    private static final String INSTALL_REFERRER_ACTION = "com.android.vending.INSTALL_REFERRER";
    private static final String REFERRER_KEY = "referrer";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
    }
}
