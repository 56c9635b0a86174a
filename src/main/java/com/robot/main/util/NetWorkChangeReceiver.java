package com.robot.main.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells the callbacks when the network comes or goes: onConnected(type) on connect, onDisconnected() on
 * disconnect. One receiver serves every context that registers it; a state already told is not told
 * again, so two registrations (or the sticky broadcast each registration brings) do not repeat it.
 */
public class NetWorkChangeReceiver extends BroadcastReceiver {

    private static final NetWorkChangeReceiver receiver = new NetWorkChangeReceiver();
    private static final List<Callback> callbacks = new CopyOnWriteArrayList<>();
    private static NetworkUtils.ApnType lastType;

    public static void register(Context context) {
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** Nothing happens when this context has not registered. */
    public static void unregister(Context context) {
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            LogUtils.debug("NetWorkChangeReceiver", "not registered: " + context);
        }
    }

    /** Replaces every callback with this one. */
    public static void setCallback(Callback callback) {
        callbacks.clear();
        callbacks.add(callback);
    }

    public static void addCallback(Callback callback) {
        callbacks.add(callback);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkUtils.ApnType type = NetworkUtils.getApnType(context);
        if (type == lastType) {
            return;
        }
        lastType = type;
        for (Callback callback : callbacks) {
            if (type == NetworkUtils.ApnType.NONE) {
                callback.onDisconnected();
            } else {
                callback.onConnected(type);
            }
        }
    }
}
