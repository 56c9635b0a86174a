package com.garritix.main.li.client.hook.provider;

import android.content.Context;
import android.content.pm.ProviderInfo;
import android.os.IBinder;
import android.os.IInterface;

import com.garritix.main.core.client.AppRuntime;
import com.garritix.main.core.client.app.ClientApplication;
import com.garritix.main.li.client.hook.service.appops.AppOpsHook;
import com.garritix.main.li.client.hook.service.storage.StorageStatsHook;
import com.garritix.main.li.server.robservice.am.RobServiceManager;
import com.garritix.main.li.server.robservice.pm.RobPackageManager;

import openref.android.content.ContentProviderNative;
import openref.android.content.ContentResolver;

/**
 * Creates and installs the engine's hooks in a clone's process.
 */
public class HookFactory {
    public static final String DOWNLOADS_AUTHORITY = "downloads";

    /**
     * The clone's process started (its first stub component attached): the clone becomes this
     * process's app, and the app-ops and storage-stats services answer through their hooks.
     */
    public static void onCloneStarted(String pkg, int userId) {
        AppRuntime.get().bind(pkg, userId);
        new AppOpsHook().install();
        new StorageStatsHook().install();
    }

    /**
     * The provider of that authority as the clone of this process reaches it, or null: a clone's
     * provider (from the engine) passes calls through; the device's download provider keeps each
     * clone's downloads apart; any other device provider is called as the host.
     */
    public static IInterface acquireProvider(Context context, String authority) {
        int userId = AppRuntime.get().getUserId();
        ProviderInfo info = RobPackageManager.get().resolveContentProvider(authority, 0, userId);
        if (info != null) {
            IBinder binder = RobServiceManager.get().acquireProvider(userId, info);
            IInterface provider = binder != null ? ContentProviderNative.asInterface.call(binder) : null;
            return provider != null ? new ContentProviderHook(context, provider).getInterface() : null;
        }
        IInterface provider = ContentResolver.acquireProvider.call(context.getContentResolver(), authority);
        if (provider == null) {
            return null;
        }
        if (DOWNLOADS_AUTHORITY.equals(authority)) {
            return new DownloadProviderHook(context, provider).getInterface();
        }
        return new CallerContentProviderHook(context, provider, ClientApplication.get().getHostPackageName()).getInterface();
    }
}
