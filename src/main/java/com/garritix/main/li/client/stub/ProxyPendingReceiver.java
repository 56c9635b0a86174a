package com.garritix.main.li.client.stub;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garritix.main.li.client.hook.intent.ProxyIntents;
import com.garritix.main.li.server.robservice.am.RobServiceManager;

/**
 * Stand-in for the stub that delivers a PendingIntent broadcast to a clone's receiver: the real
 * engine runs the receiver in the clone's process. This one takes the clone's intent and user
 * from the extras and marks the clone's process running (the broadcast woke it).
 */
public class ProxyPendingReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        attachTarget(intent, this);
    }

    /**
     * Marks running, with component as its stub, the process of the clone whose intent and user
     * the extras carry; false when they carry no clone intent.
     */
    static boolean attachTarget(Intent intent, Object component) {
        Intent target = intent != null ? intent.<Intent>getParcelableExtra(ProxyIntents.intentExtra) : null;
        if (target == null || target.getComponent() == null) {
            return false;
        }
        String pkg = target.getComponent().getPackageName();
        int userId = intent.getIntExtra(ProxyIntents.vuidExtra, 0);
        int slot = RobServiceManager.get().selectSlot(pkg, userId);
        if (slot >= 0) {
            RobServiceManager.get().attach(slot, pkg, userId, component);
        }
        return true;
    }
}
