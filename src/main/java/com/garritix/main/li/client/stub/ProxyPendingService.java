package com.garritix.main.li.client.stub;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.garritix.main.li.client.hook.intent.ProxyIntents;
import com.garritix.main.li.server.robservice.am.RobServiceManager;

/**
 * Stand-in for the stub that delivers a PendingIntent to a clone's service: the real engine
 * starts the service in the clone's process. This one takes the clone's intent and user from the
 * extras, marks the clone's process running and stays until the clone is stopped.
 */
public class ProxyPendingService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Intent target = intent != null ? intent.<Intent>getParcelableExtra(ProxyIntents.intentExtra) : null;
        if (target == null || target.getComponent() == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        String pkg = target.getComponent().getPackageName();
        int userId = intent.getIntExtra(ProxyIntents.vuidExtra, 0);
        int slot = RobServiceManager.get().selectSlot(pkg, userId);
        if (slot >= 0) {
            RobServiceManager.get().attach(slot, pkg, userId, this);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        RobServiceManager.get().detach(this);
        super.onDestroy();
    }
}
