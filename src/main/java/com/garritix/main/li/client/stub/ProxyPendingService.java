package com.garritix.main.li.client.stub;

import android.content.Intent;

/**
 * Stand-in for the stub that delivers a PendingIntent to a clone's service: the real engine
 * starts the service in the clone's process. This one takes the clone's intent and user from the
 * extras, marks the clone's process running and, like ServiceProxy, stays until the clone is
 * stopped.
 */
public class ProxyPendingService extends ServiceProxy {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!ProxyPendingReceiver.attachTarget(intent, this)) {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }
}
