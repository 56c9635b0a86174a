/*
 * Wraps each call to the clone manager in a try that turns a RemoteException or RuntimeException
 * into a fallback: a failure result, null, an empty list, false, or a printed stack trace for void
 * calls. Each method fetches the service through getService at call time, and no binder is held
 * between calls.
 */
package com.garritix.main.li.client.manager;

import android.os.RemoteException;

import com.garritix.main.li.client.env.EnvConstants;
import com.garritix.main.li.client.system.ServiceFetcher;
import com.garritix.main.li.parcel.LocInstallResult;
import com.garritix.main.li.parcel.LocInstalledApk;
import com.garritix.main.location.interfaces.ClientManager;

import java.util.Collections;
import java.util.List;

/**
 * Client of the clone manager: fetches its binder from the service registry and calls it through
 * ClientManager.Stub.asInterface. A call the server cannot answer (it died, or is not there)
 * gives the empty answer.
 */
public class AppManager {
    private static final AppManager instance = new AppManager();
    public static AppManager get() {
        return instance;
    }

    public ClientManager getService() {
        // If the registry gives null, the AIDL asInterface returns null, and the caller's method
        // call then throws NullPointerException, which the RuntimeException catch absorbs.
        return ClientManager.Stub.asInterface(ServiceFetcher.getService(EnvConstants.APP_SERVICE));
    }

    public LocInstallResult installApp(String path, int flags) {
        try {
            return getService().installApp(path, flags);
        } catch (RemoteException | RuntimeException e) {
            // The error text is the exception's toString, usually its class name and message, and
            // String.valueOf never yields null here.
            return LocInstallResult.makeFailure(String.valueOf(e));
        }
    }

    public void removeApp(String pkg) {
        try {
            getService().removeApp(pkg);
        } catch (RemoteException | RuntimeException e) {
            e.printStackTrace();
        }
    }

    public LocInstalledApk getInstalledApk(String pkg, int userId) {
        try {
            return getService().getInstalledApk(pkg, userId);
        } catch (RemoteException | RuntimeException e) {
            return null;
        }
    }

    public List<LocInstalledApk> listInstalledApks(int userId) {
        try {
            return getService().listInstalledApks(userId);
        } catch (RemoteException | RuntimeException e) {
            // Collections.emptyList is immutable, so callers must not add to the list they get
            // back on failure.
            return Collections.emptyList();
        }
    }

    public List<LocInstalledApk> listInstalledApksFrom(int userId, int source) {
        try {
            return getService().listInstalledApksFrom(userId, source);
        } catch (RemoteException | RuntimeException e) {
            return Collections.emptyList();
        }
    }

    public void setEnabled(int userId, String pkg, boolean enable) {
        try {
            getService().setEnabled(userId, pkg, enable);
        } catch (RemoteException | RuntimeException e) {
            e.printStackTrace();
        }
    }

    public boolean isReady() {
        try {
            return getService().isReady();
        } catch (RemoteException | RuntimeException e) {
            // False also covers an unreachable server, so callers cannot tell a server that is not
            // ready from one that is not running.
            return false;
        }
    }
}
