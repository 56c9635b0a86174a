package com.garritix.main.li.client.system;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.garritix.main.core.client.app.ClientApplication;
import com.garritix.main.li.client.env.EnvConstants;
import com.garritix.main.li.server.ServiceProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * Client side of the service registry: fetches an engine service's binder by key through the
 * server's ServiceProvider (which starts the server process if it is not running) and keeps it
 * until the server dies.
 */
public class ServiceFetcher {
    private static final Map<String, IBinder> cache = new HashMap<>();

    public static synchronized IBinder getService(final String name) {
        IBinder binder = cache.get(name);
        if (binder != null) {
            return binder;
        }
        Bundle result = new ProviderCalls.ProviderCallBuilder(ClientApplication.get().getContext(),
                ClientApplication.get().getHostPackageName() + EnvConstants.SERVICE_AUTHORITY_SUFFIX)
                .setMethod(ServiceProvider.METHOD_GET_SERVICE)
                .setArg(name)
                .call();
        binder = result != null ? result.getBinder(ServiceProvider.KEY_BINDER) : null;
        if (binder != null) {
            try {
                binder.linkToDeath(new IBinder.DeathRecipient() {
                    @Override
                    public void binderDied() {
                        clear();
                        ClientApplication.get().onServerDied();
                    }
                }, 0);
                cache.put(name, binder);
            } catch (RemoteException e) {
                // the server died already: the next call asks again
            }
        }
        return binder;
    }

    /**
     * Forgets every binder (the server died, or this process starts anew).
     */
    public static synchronized void clear() {
        cache.clear();
    }
}
