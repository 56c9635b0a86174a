package com.garritix.main.li.server.robservice.notification;

import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

/**
 * Server side of the service registry: each engine service publishes its binder under a key;
 * ServiceProvider hands them to ServiceFetcher.getService(key) in any process.
 */
public class RemoteServiceRegistry {
    private static final RemoteServiceRegistry instance = new RemoteServiceRegistry();
    private final Map<String, IBinder> services = new HashMap<>();

    public static RemoteServiceRegistry getInstance() {
        return instance;
    }

    public synchronized void publish(String key, IBinder binder) {
        services.put(key, binder);
    }

    public synchronized IBinder getService(String key) {
        return services.get(key);
    }
}
