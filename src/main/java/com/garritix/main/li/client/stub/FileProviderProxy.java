/*
 * Forwards content-provider calls to a target provider whose authority and URI are packed inside
 * this proxy's own URI. buildUri packs a user id, a target authority and the full target URI into
 * a proxy URI. Each overridden call then runs parseRequest to unpack it and resolve the target
 * ProviderInfo, and createClient to acquire that provider and wrap it in a ContentProviderClient.
 * Finally it forwards the call with the unpacked URI. The service fields are filled lazily by
 * ensureServices, and a failure at any step gives null, or 0 for the int-returning methods.
 */
package com.garritix.main.li.client.stub;

import android.annotation.TargetApi;
import android.content.ContentProvider;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.IBinder;
import android.os.IInterface;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garritix.main.core.client.app.ClientApplication;
import com.garritix.main.li.server.robservice.am.RobServiceManager;
import com.garritix.main.li.server.robservice.pm.RobPackageManager;

import java.io.FileNotFoundException;
import java.lang.reflect.Constructor;
import java.util.List;

import openref.android.content.ContentProviderNative;

public class FileProviderProxy extends ContentProvider {

    /**
     * Filled on first use by ensureServices, since onCreate does no setup.
     */
    private RobPackageManager pmService;
    private RobServiceManager amService;

    public static Uri buildUri(int userId, String authority, Uri uri) {
        String uriString = String.format("content://%1$s.fileProviderProxy/%2$d/%3$s",
                ClientApplication.get().getHostPackageName(), userId, authority);
        return Uri.withAppendedPath(Uri.parse(uriString), Uri.encode(uri.toString()));
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Re-fetches both services when either is null. parseRequest and createClient both call this
     * before touching a service.
     */
    private void ensureServices() {
        if (amService == null || pmService == null) {
            amService = RobServiceManager.get();
            pmService = RobPackageManager.get();
        }
    }

    /**
     * Returns null for fewer than three path segments, a non-numeric user id, an authority neither
     * package manager resolves, or an unparsable inner URI. Segments past the third are ignored.
     */
    private RequestInfo parseRequest(Uri uri) {
        ensureServices();
        List<String> pathSegments = uri.getPathSegments();
        if (pathSegments == null || pathSegments.size() < 3) {
            return null;
        }
        int userId;
        try {
            userId = Integer.parseInt(pathSegments.get(0));
        } catch (Exception e) {
            return null;
        }
        String authority = pathSegments.get(1);
        // pmService is asked first for the authority.
        ProviderInfo providerInfo = pmService.resolveContentProvider(authority, 0, 0);
        if (providerInfo == null) {

            // Falls back to the system package manager, but keeps that result only if pmService
            // reports its package installed for the parsed user id.
            providerInfo = getContext().getPackageManager().resolveContentProvider(authority, 0);

            if (providerInfo != null && !pmService.isPackageInstalled(userId, providerInfo.packageName)) {
                providerInfo = null;
            }
        }
        if (providerInfo == null) {
            return null;
        }
        Uri vuri;
        try {
            String uriSegment = pathSegments.get(2);

            // getPathSegments has already decoded the segment once.
            vuri = Uri.parse(uriSegment);
        } catch (Exception e) {

            return null;
        }
        return new RequestInfo(userId, providerInfo, vuri);
    }

    private ContentProviderClient createClient(RequestInfo request) {
        ensureServices();
        // A null binder from amService aborts the request before any wrapping.
        IBinder remoteBinder = amService.acquireProvider(0, request.providerInfo);
        if (remoteBinder == null) {

            return null;
        }
        // Wraps the raw binder in the hidden IContentProvider interface that the
        // ContentProviderClient constructor expects.
        IInterface remoteInterface = ContentProviderNative.asInterface.call(remoteBinder);
        if (remoteInterface == null) {

            return null;
        }
        // ContentProviderClient has no public constructor, so it is built by reflection. From API
        // 16 the hidden constructor takes an extra boolean, passed here as true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            try {
                Constructor<?> constructor = Class.forName("android.content.ContentProviderClient").getDeclaredConstructor(ContentResolver.class, Class.forName("android.content.IContentProvider"), boolean.class);
                constructor.setAccessible(true);
                return (ContentProviderClient) constructor.newInstance(getContext().getContentResolver(), remoteInterface, true);
            } catch (Exception e) {
                // Reflection failures are only logged and make the forwarding method return its
                // failure value.
                e.printStackTrace();
            }
            return null;
        } else {
            try {
                // Before API 16 the hidden constructor takes only the resolver and the provider
                // interface.
                Constructor<?> constructor = Class.forName("android.content.ContentProviderClient").getDeclaredConstructor(ContentResolver.class, Class.forName("android.content.IContentProvider"));
                constructor.setAccessible(true);
                return (ContentProviderClient) constructor.newInstance(getContext().getContentResolver(), remoteInterface);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Every forwarding method creates a new client per call and sends the unpacked target URI, not
     * the proxy URI, to the target provider.
     */
    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        RequestInfo request = parseRequest(uri);
        if (request == null) {
            return null;
        }
        ContentProviderClient client = createClient(request);
        if (client == null) {
            return null;
        }
        try {
            // A RemoteException is logged and turned into a null cursor.
            return client.query(request.uri, projection, selection, selectionArgs, sortOrder);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;

    }

    @Nullable
    @Override
    public String getType(Uri uri) {
        RequestInfo request = parseRequest(uri);
        if (request == null) {
            return null;
        }
        ContentProviderClient client = createClient(request);
        if (client == null) {
            return null;
        }
        try {
            return client.getType(request.uri);
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Nullable
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        RequestInfo request = parseRequest(uri);
        if (request == null) {
            return null;
        }
        ContentProviderClient client = createClient(request);
        if (client == null) {
            return null;
        }
        try {
            return client.insert(request.uri, values);
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns 0 rows when the request cannot be parsed, no client can be made, or the remote call
     * fails.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        RequestInfo request = parseRequest(uri);
        if (request == null) {
            return 0;
        }
        ContentProviderClient client = createClient(request);
        if (client == null) {
            return 0;
        }
        try {
            return client.delete(request.uri, selection, selectionArgs);
        } catch (RemoteException e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        RequestInfo request = parseRequest(uri);
        if (request == null) {
            return 0;
        }
        ContentProviderClient client = createClient(request);
        if (client == null) {
            return 0;
        }
        try {
            return client.update(request.uri, values, selection, selectionArgs);
        } catch (RemoteException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * The target's result is returned as is, without being wrapped back into proxy form through
     * buildUri.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Nullable
    @Override
    public Uri canonicalize(Uri url) {
        RequestInfo request = parseRequest(url);
        if (request == null) {
            return null;
        }
        ContentProviderClient client = createClient(request);
        if (client == null) {
            return null;
        }
        try {
            return client.canonicalize(request.uri);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Nullable
    @Override
    public Uri uncanonicalize(Uri url) {
        RequestInfo request = parseRequest(url);
        if (request == null) {
            return null;
        }
        ContentProviderClient client = createClient(request);
        if (client == null) {
            return null;
        }
        try {
            return client.uncanonicalize(request.uri);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * All values go to the target in one bulkInsert call, and its count is returned.
     */
    @Override
    public int bulkInsert(Uri url, ContentValues[] values) {
        RequestInfo request = parseRequest(url);
        if (request == null) {
            return 0;
        }
        ContentProviderClient client = createClient(request);
        if (client == null) {
            return 0;
        }
        try {
            return client.bulkInsert(request.uri, values);
        } catch (RemoteException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Only RemoteException is caught, so a FileNotFoundException thrown by the target provider
     * reaches the caller.
     */
    @Nullable
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        RequestInfo request = parseRequest(uri);
        if (request == null) {
            return null;
        }
        ContentProviderClient client = createClient(request);
        if (client == null) {
            return null;
        }
        try {
            return client.openFile(request.uri, mode);
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Nullable
    @Override
    public ParcelFileDescriptor openFile(Uri url, String mode, CancellationSignal signal) throws FileNotFoundException {
        RequestInfo request = parseRequest(url);
        if (request == null) {
            return null;
        }
        ContentProviderClient client = createClient(request);
        if (client == null) {
            return null;
        }
        try {
            return client.openFile(request.uri, mode, signal);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Nullable
    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        RequestInfo request = parseRequest(uri);
        if (request == null) {
            return null;
        }
        ContentProviderClient client = createClient(request);
        if (client == null) {
            return null;
        }
        try {
            return client.openAssetFile(request.uri, mode);
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Nullable
    @Override
    public AssetFileDescriptor openAssetFile(Uri url, String mode, CancellationSignal signal) throws FileNotFoundException {
        RequestInfo request = parseRequest(url);
        if (request == null) {
            return null;
        }
        ContentProviderClient client = createClient(request);
        if (client == null) {
            return null;
        }
        try {
            return client.openAssetFile(request.uri, mode, signal);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null both when forwarding fails and when the target itself returns null, so callers
     * cannot tell those apart.
     */
    @Nullable
    @Override
    public String[] getStreamTypes(Uri uri, String mimeTypeFilter) {
        RequestInfo request = parseRequest(uri);
        if (request == null) {
            return null;
        }
        ContentProviderClient client = createClient(request);
        if (client == null) {
            return null;
        }
        try {
            return client.getStreamTypes(request.uri, mimeTypeFilter);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Forwards to openTypedAssetFileDescriptor, the client-side name of the same operation.
     */
    @Nullable
    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
        RequestInfo request = parseRequest(uri);
        if (request == null) {
            return null;
        }
        ContentProviderClient client = createClient(request);
        if (client == null) {
            return null;
        }
        try {
            return client.openTypedAssetFileDescriptor(request.uri, mimeTypeFilter, opts);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Nullable
    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri url, String mimeType, Bundle opts, CancellationSignal signal) throws FileNotFoundException {
        RequestInfo request = parseRequest(url);
        if (request == null) {
            return null;
        }
        ContentProviderClient client = createClient(request);
        if (client == null) {
            return null;
        }
        try {
            return client.openTypedAssetFileDescriptor(request.uri, mimeType, opts, signal);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Not forwarded: runs the base ContentProvider behavior on this proxy.
     */
    @NonNull
    @Override
    public <T> ParcelFileDescriptor openPipeHelper(Uri uri, String mimeType, Bundle opts, T args, PipeDataWriter<T> func) throws FileNotFoundException {
        return super.openPipeHelper(uri, mimeType, opts, args, func);
    }

    /**
     * The cancellation signal is passed through to the target provider along with the query.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder, CancellationSignal cancellationSignal) {
        RequestInfo request = parseRequest(uri);
        if (request == null) {
            return null;
        }
        ContentProviderClient client = createClient(request);
        if (client == null) {
            return null;
        }
        try {
            return client.query(request.uri, projection, selection, selectionArgs, sortOrder, cancellationSignal);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Holds what parseRequest extracted: the user id from the first segment, the resolved target
     * provider and the decoded target URI that calls are forwarded with.
     */
    private static class RequestInfo {
        public int userId;
        public Uri uri;
        public ProviderInfo providerInfo;

        public RequestInfo(int userId, ProviderInfo providerInfo, Uri uri) {
            this.userId = userId;
            this.providerInfo = providerInfo;
            this.uri = uri;
        }
    }
}
