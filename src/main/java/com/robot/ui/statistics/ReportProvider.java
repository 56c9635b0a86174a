/*
 * Carries report requests across processes. On the calling side, requestReport sends a provider
 * call named report_event, with the intent under the key intent, to this provider's authority. In
 * the provider's process, call hands the bundle to doReport, which starts the intent as a service
 * only if restrictToOwnPackage accepts it. The data methods are stubs that store and return
 * nothing.
 */
package com.robot.ui.statistics;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garritix.main.core.client.app.ClientApplication;
import com.garritix.main.li.client.stub.HostInfo;
import com.garritix.main.li.client.system.ProviderCalls;
import com.robot.ui.inf.LibApplication;

/**
 * @Describe 打点
 */
public class ReportProvider extends ContentProvider {

    /**
     * Computed once when the class initializes, so later changes to the host package name are not
     * picked up; requestReport reaches this provider only if this string equals the authority it
     * is registered under.
     */
    private static String reportAuth = HostInfo.hostPackageName + ".ReportProvider";

    @Override
    public boolean onCreate() {
        return false;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        return null;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues contentValues) {
        return null;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;

    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues contentValues, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    @Nullable
    @Override
    public Bundle call(@NonNull String method, @Nullable String arg, @Nullable Bundle extras) {
        // Other method names go straight to the base class, and report_event also falls through to
        // it after reporting, so the caller gets the base result rather than a status.
        if ("report_event".equals(method)) {
            doReport(extras);
        }
        return super.call(method, arg, extras);
    }

    public static void requestReport(Intent reportIntent) {
        ProviderCalls.ProviderCallBuilder providerCalls = new ProviderCalls.ProviderCallBuilder(ClientApplication.get().getContext(), reportAuth);
        providerCalls.setMethod("report_event");
        providerCalls.addArg("intent", reportIntent);
        providerCalls.call();
    }

    private void doReport(Bundle bundle) {
        if (bundle != null) {
            Intent intent = bundle.getParcelable("intent");
            if (intent != null && restrictToOwnPackage(intent)) {
                // From Android O a background app cannot start an ordinary service, so a
                // foreground start is used; the started service must then call startForeground
                // promptly or the system stops it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    LibApplication.getLibApp().startForegroundService(intent);
                } else {
                    LibApplication.getLibApp().startService(intent);
                }
            }
        }
    }

    /**
     * Keeps intents inside this app. A component in another package returns false, and so does an
     * implicit intent naming another package; an implicit intent naming no package is pinned to
     * the own one. URI grant flags are then cleared, so the started service receives no URI
     * permissions passed on through this intent.
     */
    private boolean restrictToOwnPackage(Intent intent) {
        String ownPackage = LibApplication.getLibApp().getPackageName();
        ComponentName component = intent.getComponent();
        if (component != null) {
            if (!ownPackage.equals(component.getPackageName())) {
                return false;
            }
        } else {
            String targetPackage = intent.getPackage();
            if (targetPackage != null && !ownPackage.equals(targetPackage)) {
                return false;
            }
            intent.setPackage(ownPackage);
        }
        intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
        return true;
    }
}
