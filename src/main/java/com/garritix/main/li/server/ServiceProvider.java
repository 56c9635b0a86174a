/*
 * Starts the engine server's services when the provider is created, then hands their binders to
 * other processes through call. onCreate readies the user and app managers first, then starts or
 * readies each service and publishes its binder in the shared RemoteServiceRegistry under its key.
 * call looks that key up in the same registry, and also carries the package-launch update. The
 * content operations serve no data and answer only null or zero.
 */
package com.garritix.main.li.server;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.garritix.main.li.client.system.DownloadRegistry;
import com.garritix.main.li.server.robservice.account.AccountManagerService;
import com.garritix.main.li.server.robservice.download.DownloadManagerService;
import com.garritix.main.li.server.robservice.job.JobSchedulerService;
import com.garritix.main.li.server.robservice.notification.NotificationService;
import com.garritix.main.li.server.robservice.notification.RemoteServiceRegistry;
import com.garritix.main.li.server.robservice.pm.UserManagerService;
import com.garritix.main.li.server.robservice.pm.AppManagerService;
import com.garritix.main.li.server.settings.ConfigService;
import com.garritix.main.location.interfaces.LocJobScheduler;
import com.garritix.main.location.interfaces.RobStorageService;

/**
 * The engine server's door, declared in the manifest in the server process (":x"). Creating it
 * starts the server's services, each publishing its binder in RemoteServiceRegistry; call
 * "getService" with the key as arg answers that binder under KEY_BINDER. The few engine calls
 * outside any binder contract come here by method name too.
 */
public class ServiceProvider extends ContentProvider {
    public static final String METHOD_GET_SERVICE = "getService";
    public static final String KEY_BINDER = "binder";
    /**
     * arg: the package; extras: KEY_USER, KEY_LAUNCHED.
     */
    public static final String METHOD_SET_PACKAGE_LAUNCH = "setPackageLaunch";
    public static final String KEY_USER = "user";
    public static final String KEY_LAUNCHED = "launched";

    @Override
    public boolean onCreate() {
        // The two package managers are readied before any service is published; only
        // AppManagerService is given the provider's context.
        UserManagerService.systemReady();
        AppManagerService.systemReady(getContext());
        RemoteServiceRegistry registry = RemoteServiceRegistry.getInstance();
        NotificationService.start();
        // Each publish comes right after its start or systemReady, so getCurrent or get hands the
        // registry the instance that call just made.
        registry.publish(Context.NOTIFICATION_SERVICE, NotificationService.getCurrent());
        DownloadManagerService.start();
        registry.publish(DownloadRegistry.SERVICE, DownloadManagerService.getCurrent());
        JobSchedulerService.systemReady();
        registry.publish(LocJobScheduler.SERVICE, JobSchedulerService.get());
        ConfigService.systemReady();
        registry.publish(RobStorageService.SERVICE, ConfigService.getInstance());
        AccountManagerService.systemReady();
        registry.publish(AccountManagerService.SERVICE, AccountManagerService.get());
        // Returning true tells the platform the provider loaded; a failure in any start above
        // would throw out of onCreate instead.
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // arg is a registry key, for example "account" (AccountManagerService.SERVICE), which
        // answers that service's binder under KEY_BINDER.
        if (METHOD_GET_SERVICE.equals(method)) {
            Bundle result = new Bundle();
            result.putBinder(KEY_BINDER, RemoteServiceRegistry.getInstance().getService(arg));
            return result;
        }
        if (METHOD_SET_PACKAGE_LAUNCH.equals(method)) {
            // A missing KEY_USER or KEY_LAUNCHED reads as 0 or false, as Bundle defaults do, but
            // extras itself must not be null.
            AppManagerService.get().setPackageLaunch(extras.getInt(KEY_USER), arg, extras.getBoolean(KEY_LAUNCHED));
            // An empty Bundle marks the update as done, while null below marks a method name this
            // provider does not know.
            return new Bundle();
        }
        return null;
    }

    /**
     * The provider exposes no table, so every content operation from here down answers null or
     * zero.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
