/*
 * Intercepts Download provider calls from a hosted app. Each hook finds the caller from the
 * package argument, or from AppRuntime's current package, and passes the host package to
 * withCallingPackage for that argument. It also rewrites all_downloads uris to my_downloads, then
 * lets its subclass act in onCallWithPackage. Inserts are sanitized, may be blocked or amended by
 * the caller's DownloadRegistry handle, and their new ids are reported to the registry service.
 * Queries are narrowed to the caller's rows using requests fetched from that service. Updates that
 * mark rows deleted, and deletes, remove the tracked records. The resolved caller and the captured
 * request reach afterInvoke through ThreadLocals, so afterInvoke must run on the thread that ran
 * handleCall.
 */
package com.garritix.main.li.client.hook.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;
import android.text.TextUtils;

import com.garritix.main.core.client.AppRuntime;
import com.garritix.main.core.client.app.ClientApplication;
import com.garritix.main.li.client.system.DownloadRegistry;
import com.garritix.main.li.helper.utils.LibLog;
import com.garritix.main.li.parcel.LocDownloadRequest;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import openref.android.providers.Downloads;

/**
 * registerHooks below does not call the parent's version, so ContentProviderHook's default entries
 * are not added by it; only the download entries put here apply.
 */
public class DownloadProviderHook extends ContentProviderHook {
    /**
     * Log tag for every hook in this class; the summary line in filterCursor logs under a separate
     * literal tag.
     */
    private static String TAG = "DownloadProviderHookOuter";

    public DownloadProviderHook(Context context, IInterface object) {
        super(context, object);
    }

    /**
     * Constructor argument orders differ by hook class. BulkInsert and Insert take (package, uri,
     * values, minArgs). Update takes (package, values, minArgs, uri, ids). Delete takes (package,
     * minArgs, uri, ids). Query takes (package, uri, minArgs, selection, selectionArgs). FileOpen
     * takes (package, minArgs, uri).
     */
    @Override
    protected void registerHooks() {
        // From API 18 every provider method takes the calling package as argument 0. Each index
        // below is therefore one higher than in the older branch, where -1 means there is no
        // package argument. From API 31 argument 0 is the caller's AttributionSource, and update,
        // delete and query take their selection and its arguments in a Bundle.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // For example, update (0,2,4,1,3) reads the AttributionSource at 0, the uri at 1, the
            // values at 2 and the Bundle of selection arguments at 3, and needs at least four
            // arguments.
            methodHooks.put("bulkInsert", new BulkInsertHook(0, 1, 2, 3));
            methodHooks.put("update", new UpdateHook(0, 2, 4, 1, 3));
            methodHooks.put("insert", new InsertHook(0, 1, 2, 3));
            // Delete (0,3,1,2) needs three arguments: uri at 1 and the query-arguments Bundle at
            // 2, from which selectionArgsOf takes the ids.
            methodHooks.put("delete", new DeleteHook(0, 3, 1, 2));
            // Selection and selection arguments both point at index 3, the query-arguments Bundle;
            // QueryArgs.parse reads both values out of it.
            methodHooks.put("query", new QueryHook(0, 1, 5, 3, 3));
            methodHooks.put("openFile", new FileOpenHook(0, 3, 1));
            methodHooks.put("openAssetFile", new FileOpenHook(0, 3, 1));
            methodHooks.put("openTypedAssetFile", new FileOpenHook(0, 4, 1));
            methodHooks.put("canonicalize", new FileOpenHook(0, 2, 1));
            methodHooks.put("uncanonicalize", new FileOpenHook(0, 2, 1));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            methodHooks.put("bulkInsert", new BulkInsertHook(0, 1, 2, 3));
            // Before API 31, update carries its selection String at 3 and the String[] arguments
            // at 4, so five arguments are required.
            methodHooks.put("update", new UpdateHook(0, 2, 5, 1, 4));
            methodHooks.put("insert", new InsertHook(0, 1, 2, 3));
            methodHooks.put("delete", new DeleteHook(0, 4, 1, 3));
            // Here query needs five arguments, with the selection String at 3 and its arguments at
            // 4.
            methodHooks.put("query", new QueryHook(0, 1, 5, 3, 4));
            methodHooks.put("openFile", new FileOpenHook(0, 3, 1));
            methodHooks.put("openAssetFile", new FileOpenHook(0, 3, 1));
            methodHooks.put("openTypedAssetFile", new FileOpenHook(0, 4, 1));
            // Strictly greater: canonicalize and uncanonicalize are hooked from API 19, not on API
            // 18 itself.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
                methodHooks.put("canonicalize", new FileOpenHook(0, 2, 1));
                methodHooks.put("uncanonicalize", new FileOpenHook(0, 2, 1));
            }
        } else {
            // With -1 as the package index the package step is skipped. For example, update
            // (-1,1,4,0,3) takes its values at 1, needs four arguments, and has the uri at 0 and
            // the selection arguments at 3.
            methodHooks.put("bulkInsert", new BulkInsertHook(-1, 0, 1, 2));
            methodHooks.put("update", new UpdateHook(-1, 1, 4, 0, 3));
            methodHooks.put("insert", new InsertHook(-1, 0, 1, 2));
            methodHooks.put("delete", new DeleteHook(-1, 3, 0, 2));
            methodHooks.put("query", new QueryHook(-1, 0, 4, 2, 3));
            methodHooks.put("openFile", new FileOpenHook(-1, 2, 0));
            methodHooks.put("openAssetFile", new FileOpenHook(-1, 2, 0));
            methodHooks.put("openTypedAssetFile", new FileOpenHook(-1, 3, 0));
        }
        // Before API 31 getType carries no package argument; the uri is argument 0 and one
        // argument is enough. From 31 it takes the AttributionSource and the uri.
        methodHooks.put("getType", Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? new BaseHook(0, 1, 2) : new BaseHook(-1, 0, 1));
    }

    /**
     * Returns the uri unchanged; for a file uri it only writes a debug log of the path.
     */
    private static Uri normalizeUri(Uri uri) {
        if (uri != null) {
            String scheme = uri.getScheme();
            if ("file".equals(scheme)) {
                LibLog.d(TAG, " path: %s maybe need to get real path to check DETERMINED!!!!!", uri.getPath());
            }
        }
        return uri;
    }

    /**
     * Works on a copy, so the caller's ContentValues object is not modified by these edits. If any
     * step throws, the exception is printed and the original instance is returned unsanitized.
     */
    private static ContentValues sanitizeValues(Context context, ContentValues values) {
        try {
            ContentValues repValues = new ContentValues(values);
            // Replaced with the host package name whenever the key is present, even when its value
            // is null.
            if (repValues.containsKey("notificationpackage")) {
                repValues.put("notificationpackage", ClientApplication.get().getHostPackageName());
            }
            // Iterates the original values while writing into the copy, so overwriting keys does
            // not disturb the iteration.
            for (Map.Entry<String, Object> entry : values.valueSet()) {
                String key = entry.getKey();
                Object value = entry.getValue();
                if (value != null && value instanceof String) {
                    String text = (String) value;
                    if (text.startsWith("file")) {
                        Uri uri = Uri.parse(text);
                        Uri normal = normalizeUri(uri);
                        repValues.put(key, normal.toString());
                    }
                }
            }
            return repValues;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return values;
    }

    /**
     * Base for every download hook. It holds the positions of the package and uri arguments and
     * the minimum argument count. It resolves the caller once per call into currentPackage.
     */
    private static class BaseHook extends MethodHook {
        /**
         * Per-thread because one hook instance serves concurrent calls; subclasses read it back in
         * afterInvoke.
         */
        ThreadLocal<String> currentPackage;
        int packageArgIndex;
        int uriArgIndex;
        /**
         * With null args or fewer than this many, the package and uri rewrite and
         * onCallWithPackage are all skipped, and currentPackage stays null for afterInvoke.
         */
        int minArgs;

        public BaseHook(int packageArgIndex, int uriArgIndex, int length) {
            super();
            this.packageArgIndex = packageArgIndex;
            this.minArgs = length;
            this.uriArgIndex = uriArgIndex;
            currentPackage = new ThreadLocal<>();
        }

        @Override
        protected boolean handleCall(Object who, Method method, Object[] args, Context context) {
            LibLog.d(TAG, "method %s  call", method.getName());
            // Reset first, so a call that fails the argument check carries no package left over
            // from an earlier call on this thread.
            currentPackage.set(null);
            // The parent's handleCall runs first. Its result is returned only when the argument
            // check below fails; otherwise onCallWithPackage's result is returned instead.
            boolean superHandled = super.handleCall(who, method, args, context);
            if (args != null && args.length >= minArgs) {
                String pkgToCall = null;
                // An index of -1 means the signature has no package argument.
                if (packageArgIndex > -1) {
                    // When argument 0 yields a caller name, that name becomes the effective
                    // package, and the argument is passed to withCallingPackage with the host
                    // package name.
                    String callingPackage = callingPackageOf(args[packageArgIndex]);
                    if (callingPackage != null) {
                        pkgToCall = callingPackage;
                        args[packageArgIndex] = withCallingPackage(args[packageArgIndex],
                                ClientApplication.get().getHostPackageName());
                    }
                }
                // Falls back to AppRuntime's current package when there is no package argument or
                // it gave a null or empty name.
                if (TextUtils.isEmpty(pkgToCall)) {
                    pkgToCall = AppRuntime.get().getCurrentPackage();
                }
                currentPackage.set(pkgToCall);
                // Map "all_downloads" uris to the caller-scoped "my_downloads" view
                if (uriArgIndex > -1 && args[uriArgIndex] != null && args[uriArgIndex] instanceof Uri) {
                    Uri uri = (Uri) args[uriArgIndex];
                    if (uri != null
                            && TextUtils.equals(uri.getScheme(), "content")
                            && TextUtils.equals(uri.getAuthority(), "downloads")) {
                        if (uri.getPath() != null && uri.getPath().startsWith("/all_downloads")) {
                            String path = uri.getPath();
                            path = path.replace("all_downloads", "my_downloads");
                            args[uriArgIndex] = Uri.parse(String.format("content://downloads" + path));
                        }

                    }
                }
                // Returns the subclass's answer, which is false from the default below and true
                // only where a subclass has set its own result.
                return onCallWithPackage(who, method, args, context, pkgToCall);
            }
            return superHandled;
        }

        /**
         * The default keeps the call going. Subclasses adjust args and then chain up to this.
         */
        protected boolean onCallWithPackage(Object who, Method method, Object[] args, Context context, String pkgToCall) {
            return false;
        }
    }

    /**
     * Sanitizes the inserted values, lets the caller's DownloadRegistry handle amend or block the
     * insert, and after a successful insert reports and records the new download id.
     */
    private static class InsertHook extends BaseHook {
        int valuesArgIndex;
        /**
         * Holds the notification details captured before the insert. reportDownloadId reads them
         * after the insert on the same thread.
         */
        ThreadLocal<LocDownloadRequest> pendingRequest;

        public InsertHook(int packageArgIndex, int uriArgIndex, int valuesArgIndex, int length) {
            super(packageArgIndex, uriArgIndex, length);
            this.valuesArgIndex = valuesArgIndex;
            pendingRequest = new ThreadLocal<>();
        }

        @Override
        protected boolean onCallWithPackage(Object who, Method method, Object[] args, Context context, String pkgToCall) {
            // Cleared first, so an insert without ContentValues leaves no request from an earlier
            // call.
            pendingRequest.set(null);
            if (valuesArgIndex > -1 && args[valuesArgIndex] instanceof ContentValues) {
                ContentValues values = (ContentValues) args[valuesArgIndex];
                String uri = values.getAsString("uri");
                // A uri containing android.clients.google.com is attributed to
                // com.android.vending, but only for this local: the registry lookup below and the
                // value passed up. currentPackage, used by captureRequest and afterInvoke, keeps
                // the original caller.
                if (uri != null && uri.contains("android.clients.google.com")) {
                    pkgToCall = "com.android.vending";
                }
                // Captured from the unsanitized values, so the request keeps the app's own
                // notificationpackage rather than the host name.
                captureRequest(values);
                ContentValues sanitized = sanitizeValues(context, values);
                // When no handle exists for the package, the sanitized values are still used.
                DownloadRegistry.DownloadHandle entry = DownloadRegistry.getHandle(pkgToCall);
                if (entry != null) {
                    sanitized = entry.prepareInsert(sanitized, ClientApplication.get().getHostPackageName());
                    if (sanitized == null) {
                        setResult(Uri.parse("content://downloads/my_downloads/-1"));
                        return true;
                    }
                }
                args[valuesArgIndex] = sanitized;
            }
            return super.onCallWithPackage(who, method, args, context, pkgToCall);
        }

        /**
         * Only does bookkeeping when the insert returned a Uri and a caller was resolved. The last
         * path segment is taken as the id, so .../my_downloads/57 gives 57, and a non-numeric
         * segment throws NumberFormatException out of this method.
         */
        @Override
        protected Object afterInvoke(Object who, Method method, Object[] args, Object result, Context context) {
            String pkgToCall = currentPackage.get();
            if (result instanceof Uri && pkgToCall != null) {
                if (valuesArgIndex > -1 && args[valuesArgIndex] instanceof ContentValues) {
                    DownloadRegistry.DownloadHandle entry = DownloadRegistry.getHandle(pkgToCall);
                    if (entry != null) {
                        ContentValues values = (ContentValues) args[valuesArgIndex];
                        long downloadId = Long.parseLong(((Uri) result).getLastPathSegment());
                        // When handleInserted returns true, the result is passed on without
                        // reporting to the service or recording the download.
                        if (entry.handleInserted(context, values, downloadId)) {
                            return super.afterInvoke(who, method, args, result, context);
                        }
                        // Relies on pendingRequest having been set by captureRequest during this
                        // thread's onCallWithPackage, which happens whenever the values argument
                        // was ContentValues there.
                        reportDownloadId(downloadId);
                        entry.recordDownload(values, downloadId, pkgToCall);
                    }
                }
            }
            return super.afterInvoke(who, method, args, result, context);
        }

        /**
         * packageName comes from currentPackage rather than the local override, so an insert
         * attributed to com.android.vending is still filed under the calling app.
         */
        private void captureRequest(ContentValues values) {
            LocDownloadRequest request = new LocDownloadRequest();
            request.packageName = currentPackage.get();
            if (values.containsKey("notificationclass")) {
                request.notificationClass = values.getAsString("notificationclass");
            }
            if (values.containsKey("notificationpackage")) {
                request.notificationPkg = values.getAsString("notificationpackage");
            }
            if (values.containsKey("notificationextras")) {
                request.notificationextras = values.getAsString("notificationextras");
            }
            pendingRequest.set(request);
        }

        /**
         * Sends the captured request, now carrying the provider's id, to the registry service. A
         * RemoteException is only printed, so recordDownload still runs afterwards.
         */
        private void reportDownloadId(long id) {
            LocDownloadRequest request = pendingRequest.get();
            request.id = id;
            try {
                DownloadRegistry.getInstance().getService().setRequest(0, request);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sanitizes each ContentValues in the array in place, replacing every element with its
     * sanitized copy. Unlike insert, nothing is reported or recorded with DownloadRegistry.
     */
    private static class BulkInsertHook extends BaseHook {
        int valuesArgIndex;

        private BulkInsertHook(int packageArgIndex, int uriArgIndex, int valuesArgIndex, int length) {
            super(packageArgIndex, uriArgIndex, length);
            this.valuesArgIndex = valuesArgIndex;
        }

        @Override
        protected boolean onCallWithPackage(Object who, Method method, Object[] args, Context context, String pkgToCall) {
            if (valuesArgIndex > -1 && args[valuesArgIndex] instanceof ContentValues[]) {
                ContentValues[] values = (ContentValues[]) args[valuesArgIndex];
                for (int i = 0; i < values.length; i++) {
                    values[i] = sanitizeValues(context, values[i]);
                }
            }
            return super.onCallWithPackage(who, method, args, context, pkgToCall);
        }
    }

    /**
     * Lets the caller's registry handle adjust the selection. It then replaces the returned cursor
     * with a copy holding only the rows the calling package may see, judged against requests
     * fetched from the registry service.
     */
    private static class QueryHook extends BaseHook {
        int selectionArgIndex = -1;
        int argsArgIndex = -1;
        ThreadLocal<QueryArgs> queryArgs;
        /**
         * The service's request revision last fetched, passed back on each refresh.
         */
        int lastSeenCount = 0;
        /**
         * Maps download id to request. refreshRequests swaps the whole map, and readers take the
         * instance lock; all threads using this hook share it.
         */
        Map<Long, LocDownloadRequest> cachedRequests;

        public QueryHook(int packageArgIndex, int uriArgIndex, int length, int selectionArgIndex, int argsArgIndex) {
            super(packageArgIndex, uriArgIndex, length);
            this.selectionArgIndex = selectionArgIndex;
            this.argsArgIndex = argsArgIndex;
            queryArgs = new ThreadLocal<>();
            cachedRequests = new HashMap<>();
        }

        @Override
        protected boolean onCallWithPackage(Object who, Method method, Object[] args, Context context, String pkgToCall) {
            // The snapshot is taken before adjustQuery may change the arguments, and its selection
            // arguments are copied, so filterCursor matches what the app itself passed.
            QueryArgs queryArgs = QueryArgs.parse(args, selectionArgIndex, argsArgIndex);
            this.queryArgs.set(queryArgs);
            // The adjustment needs a String selection or, from API 31, a Bundle in the selection
            // slot; a null selection skips it.
            if (args != null && argsArgIndex >= 0 && (args[selectionArgIndex] instanceof String || args[selectionArgIndex] instanceof Bundle)) {
                if (argsArgIndex >= 0) {
                    String pkg = currentPackage.get();
                    if (pkg != null) {
                        DownloadRegistry.DownloadHandle download = DownloadRegistry.getHandle(pkg);
                        if (download != null) {
                            download.adjustQuery(args, selectionArgIndex, argsArgIndex);
                        }
                    }
                }
            }
            return super.onCallWithPackage(who, method, args, context, pkgToCall);
        }

        @Override
        protected Object afterInvoke(Object who, Method method, Object[] args, Object result, Context context) {
            // Only Cursor results are filtered; null or other results pass through unchanged.
            if (result instanceof Cursor) {
                result = filterCursor((Cursor) result);
            }
            return super.afterInvoke(who, method, args, result, context);
        }

        /**
         * Asks the service for its requests past revision lastSeenCount. The cached map is rebuilt
         * from the returned list (all requests) only when the revision grew; an unchanged revision
         * keeps the previous map.
         */
        private synchronized void refreshRequests() {
            // Runs under the hook's lock, as does the map lookup in filterCursor, so a reader sees
            // one complete map.
            try {
                List<LocDownloadRequest> requestList = new ArrayList<>();
                int count = DownloadRegistry.getInstance().getService().fillRequests(0, lastSeenCount, requestList);
                if (count > lastSeenCount) {
                    Map<Long, LocDownloadRequest> map = new HashMap<>();
                    for (LocDownloadRequest request : requestList) {
                        map.put(request.id, request);
                    }
                    cachedRequests = map;
                }
                // Stored even when it did not grow, so a smaller revision becomes the baseline for
                // the next fetch.
                lastSeenCount = count;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        // Copies only the rows that belong to the calling package into a new cursor
        private Cursor filterCursor(Cursor cursor) {
            QueryArgs args = queryArgs.get();
            String pkg = currentPackage.get();
            if (args != null && pkg != null) {
                String classFilter = null;
                // A class filter applies only when the selection is exactly notificationclass=?
                // once spaces are removed; for example "notificationclass = ?" with args
                // ["Receiver"] filters on that class. Any other selection filters on package
                // alone.
                if (!TextUtils.isEmpty(args.selection) &&
                        TextUtils.equals("notificationclass=?", args.selection.replaceAll(" ", ""))) {
                    if (args.selectionArgs != null && args.selectionArgs.length > 0) {
                        classFilter = args.selectionArgs[0];
                    }
                }
                int initialSize = cursor.getCount();
                // An empty cursor is returned as it is.
                if (initialSize > 0) {
                    List<String> columns = new ArrayList<>();
                    int columnSize = cursor.getColumnCount();
                    int idIndex = -1;
                    for (int i = 0; i < columnSize; i++) {
                        String columnName = cursor.getColumnName(i);
                        if (TextUtils.equals("_id", columnName)) {
                            idIndex = i;
                        }
                        columns.add(columnName);
                    }
                    // Without an _id column rows cannot be matched to requests, so the original
                    // cursor is returned unfiltered.
                    if (idIndex >= 0) {
                        // Refreshed once per filtered query, before any row is checked.
                        refreshRequests();
                        // The copy keeps a reference to the source, so observers and close pass
                        // through to it; the source is not closed here.
                        FilteredCursor filtered = new FilteredCursor(columns.toArray(new String[columns.size()]), initialSize, cursor);
                        // Reads from the cursor's current position, which is before the first row
                        // for a fresh provider result.
                        while (cursor.moveToNext()) {
                            long id = cursor.getLong(idIndex);
                            LocDownloadRequest request;
                            synchronized (this) {
                                request = cachedRequests.get(id);
                            }
                            // && binds tighter than ||, so a row is kept when its id is unknown to
                            // the service, or when it belongs to pkg and either no class filter is
                            // set or the class matches. For example, ids 5 (pkg), 6 (another app)
                            // and 7 (unknown) keep 5 and 7.
                            if ((request == null)
                                    || TextUtils.equals(request.packageName, pkg)
                                    && (TextUtils.isEmpty(classFilter)
                                    || TextUtils.equals(request.notificationClass, classFilter))) {
                                MatrixCursor.RowBuilder builder = filtered.newRow();
                                for (int i = 0; i < columns.size(); i++) {
                                    // Each cell is copied by the source's own type for it; an
                                    // unrecognized type is only logged and adds nothing for that
                                    // cell.
                                    int type = cursor.getType(i);
                                    switch (type) {
                                        case Cursor.FIELD_TYPE_STRING:
                                            builder.add(cursor.getString(i));
                                            break;
                                        case Cursor.FIELD_TYPE_FLOAT:
                                            builder.add(cursor.getFloat(i));
                                            break;
                                        case Cursor.FIELD_TYPE_NULL:
                                            builder.add(null);
                                            break;
                                        case Cursor.FIELD_TYPE_INTEGER:
                                            builder.add(cursor.getLong(i));
                                            break;
                                        case Cursor.FIELD_TYPE_BLOB:
                                            builder.add(cursor.getBlob(i));
                                            break;
                                        default:
                                            LibLog.d(TAG, " cursor value type %d", type);
                                            break;
                                    }
                                }
                            }
                        }
                        // Both cursors are moved back to before the first row, so the caller
                        // starts reading from the beginning.
                        cursor.moveToPosition(-1);
                        filtered.moveToPosition(-1);
                        LibLog.d("DownloadProviderHook", "download query replaced new count=%d original count=%d ", filtered.getCount(), cursor.getCount());
                        return filtered;
                    }
                }
            }
            return cursor;
        }
    }

    /**
     * Sanitizes updated values. When an update marks downloads deleted and the provider reports
     * changed rows, it removes them from the caller's registry record.
     */
    private static class UpdateHook extends BaseHook {
        int valuesArgIndex;
        int idsArgIndex;

        /**
         * Note the order: values come second and the uri fourth, unlike the other hooks.
         */
        public UpdateHook(int packageArgIndex, int valuesArgIndex, int length, int uriArgIndex, int idsArgIndex) {
            super(packageArgIndex, uriArgIndex, length);
            this.valuesArgIndex = valuesArgIndex;
            this.idsArgIndex = idsArgIndex;
        }

        @Override
        protected boolean onCallWithPackage(Object who, Method method, Object[] args, Context context, String pkgToCall) {
            LibLog.e(TAG, "update " + Arrays.toString(args));
            if (valuesArgIndex > -1 && args[valuesArgIndex] instanceof ContentValues) {
                ContentValues values = (ContentValues) args[valuesArgIndex];
                args[valuesArgIndex] = sanitizeValues(context, values);
            }
            return super.onCallWithPackage(who, method, args, context, pkgToCall);
        }

        @Override
        protected Object afterInvoke(Object who, Method method, Object[] args, Object result, Context context) {
            // Removal needs a positive Integer row count, enough arguments, a resolved caller,
            // ContentValues and a Uri, all together.
            if (result instanceof Integer)
                if (args != null && args.length >= minArgs) {
                    if ((Integer) result > 0) {
                        String pkg = currentPackage.get();
                        if (pkg != null)
                            if (valuesArgIndex > -1 && args[valuesArgIndex] instanceof ContentValues
                                    && uriArgIndex > -1 && args[uriArgIndex] instanceof Uri) {
                                DownloadRegistry.DownloadHandle entry = DownloadRegistry
                                        .getHandle(pkg);
                                if (entry != null) {
                                    ContentValues values = (ContentValues) args[valuesArgIndex];
                                    // Matches only an Integer value of 1; a Long 1 or the String
                                    // "1" does not count as deleted.
                                    Object deletedValue = values.get(Downloads.COLUMN_DELETED.get());
                                    if (deletedValue instanceof Integer && (Integer) deletedValue == 1) {
                                        // Marked deleted: drop the tracked download records
                                        Uri uri = (Uri) args[uriArgIndex];
                                        boolean removed = false;
                                        try {
                                            // A uri ending in an id, such as .../my_downloads/42,
                                            // removes only 42. An id of 0 or less, or a
                                            // non-numeric last segment, falls through to the
                                            // selection arguments.
                                            long id = Long.parseLong(uri.getLastPathSegment());
                                            if (id > 0) {
                                                entry.removeDownload(id);
                                                removed = true;
                                            }
                                        } catch (Exception e) {
                                            // the uri does not end in a download id
                                        }
                                        // The test is > 0, so an index of 0 would be skipped, but
                                        // no registered signature places the ids there.
                                        if (!removed && idsArgIndex > 0) {
                                            // Every selection argument must parse as a long:
                                            // ["3","9"] removes 3 and 9, while one non-numeric
                                            // entry makes parseLongArray return null and nothing
                                            // is removed.
                                            long[] ids = parseLongArray(selectionArgsOf(args[idsArgIndex]));
                                            if (ids != null && ids.length > 0) {
                                                entry.removeDownloads(ids);
                                            }
                                        }
                                    }
                                }
                            }
                    }
                }
            return super.afterInvoke(who, method, args, result, context);
        }
    }

    /**
     * After a positive delete count, removes the affected downloads from the caller's registry
     * record, by the id ending the uri or else by the selection arguments.
     */
    private static class DeleteHook extends BaseHook {

        int idsArgIndex;

        private DeleteHook(int packageArgIndex, int length, int uriArgIndex, int idsArgIndex) {
            super(packageArgIndex, uriArgIndex, length);
            this.idsArgIndex = idsArgIndex;
        }

        /**
         * Adds nothing over the base; all the work happens in afterInvoke.
         */
        @Override
        protected boolean onCallWithPackage(Object who, Method method, Object[] args, Context context, String pkgToCall) {
            return super.onCallWithPackage(who, method, args, context, pkgToCall);
        }

        @Override
        protected Object afterInvoke(Object who, Method method, Object[] args, Object result, Context context) {
            if (result instanceof Integer)
                if (args != null && args.length >= minArgs) {
                    if ((Integer) result > 0) {
                        String pkg = currentPackage.get();
                        if (pkg != null)
                            if (uriArgIndex > -1 && args[uriArgIndex] instanceof Uri) {
                                DownloadRegistry.DownloadHandle entry = DownloadRegistry
                                        .getHandle(pkg);
                                if (entry != null) {
                                    Uri uri = (Uri) args[uriArgIndex];
                                    boolean removed = false;
                                    try {
                                        // Same rule as for update: only an id above 0 at the end
                                        // of the uri is removed directly.
                                        long id = Long.parseLong(uri.getLastPathSegment());
                                        if (id > 0) {
                                            entry.removeDownload(id);
                                            removed = true;
                                        }
                                    } catch (Exception e) {
                                        // the uri does not end in a download id
                                    }
                                    // Falls back to the ids in the selection arguments when the
                                    // uri gave none; any unparsable entry cancels the whole
                                    // removal.
                                    if (!removed && idsArgIndex > 0) {
                                        long[] ids = parseLongArray(selectionArgsOf(args[idsArgIndex]));
                                        if (ids != null && ids.length > 0) {
                                            entry.removeDownloads(ids);
                                        }
                                    }

                                }
                            }
                    }
                }
            return super.afterInvoke(who, method, args, result, context);
        }
    }


    /**
     * Adds nothing to BaseHook: file, asset and canonicalize calls get only the package swap and
     * the uri rewrite.
     */
    private static class FileOpenHook extends BaseHook {

        private FileOpenHook(int packageArgIndex, int length, int uriArgIndex) {
            super(packageArgIndex, uriArgIndex, length);
        }
    }

    /**
     * Returns true unconditionally, so the download entries are never switched off here.
     */
    @Override
    protected boolean isHookEnabled() {
        return true;
    }

    /**
     * Snapshot of a query's selection and arguments taken before the call; filterCursor reads it
     * back after the call.
     */
    private static class QueryArgs {
        public String selection;
        public String[] selectionArgs;

        public static QueryArgs parse(Object[] args, int selectionArgIndex, int argsArgIndex) {
            String selection = null;
            String[] selectionArgs = null;
            // Both indices must be set; otherwise selection and selectionArgs stay null.
            if (args != null && selectionArgIndex >= 0 && argsArgIndex >= 0) {
                if (args[selectionArgIndex] instanceof String) {
                    selection = (String) args[selectionArgIndex];
                }
                if (args[argsArgIndex] instanceof String[]) {
                    selectionArgs = (String[]) args[argsArgIndex];
                }
                // A Bundle takes precedence over the checks above. From API 31 both indices point
                // at the same Bundle, and selection becomes "" when the Bundle has no selection
                // key.
                if (args[selectionArgIndex] instanceof Bundle) {
                    Bundle argbundle = (Bundle) args[selectionArgIndex];
                    selection = argbundle.getString("android:query-arg-sql-selection", "");
                    selectionArgs = argbundle.getStringArray("android:query-arg-sql-selection-args");
                }
            }
            QueryArgs queryArgs = new QueryArgs();
            queryArgs.selection = selection;
            // Copied so later changes to the call's array, such as by adjustQuery, do not reach
            // the snapshot; an empty array is stored as null.
            if (selectionArgs != null && selectionArgs.length > 0) {
                queryArgs.selectionArgs = new String[selectionArgs.length];
                System.arraycopy(selectionArgs, 0, queryArgs.selectionArgs, 0, selectionArgs.length);
            }
            return queryArgs;
        }
    }

    /**
     * MatrixCursor holding the filtered rows. It forwards observer registration, unregistration
     * and close to the cursor it was copied from, so change notifications on the source reach the
     * caller's observers.
     */
    private static class FilteredCursor extends MatrixCursor {

        Cursor cursor;

        public FilteredCursor(String[] columns, int initialCapacity) {
            super(columns, initialCapacity);
        }

        public FilteredCursor(String[] names) {
            super(names);
        }

        public FilteredCursor(String[] columns, Cursor cursor) {
            this(columns);
            this.cursor = cursor;
        }

        public FilteredCursor(String[] columns, int initialCapacity, Cursor cursor) {
            this(columns, initialCapacity);
            this.cursor = cursor;
        }

        @Override
        public void registerContentObserver(ContentObserver observer) {
            super.registerContentObserver(observer);
            if (cursor != null)
                cursor.registerContentObserver(observer);
        }

        @Override
        public void unregisterContentObserver(ContentObserver observer) {
            super.unregisterContentObserver(observer);
            if (cursor != null)
                cursor.unregisterContentObserver(observer);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            super.registerDataSetObserver(observer);
            if (cursor != null)
                cursor.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            super.unregisterDataSetObserver(observer);
            if (cursor != null)
                cursor.unregisterDataSetObserver(observer);
        }

        @Override
        public void close() {
            super.close();
            if (cursor != null) {
                cursor.close();
                // Cleared so that a second close does not close the source again.
                cursor = null;
            }
        }
    }

    /**
     * The selection arguments: the String[] itself, or those a Bundle of query arguments holds.
     */
    private static String[] selectionArgsOf(Object arg) {
        if (arg instanceof Bundle) {
            return ((Bundle) arg).getStringArray("android:query-arg-sql-selection-args");
        }
        return arg instanceof String[] ? (String[]) arg : null;
    }

    /**
     * Returns null for null input or when any entry fails to parse, a null entry included; an
     * empty array gives an empty long[].
     */
    private static long[] parseLongArray(String[] args) {
        if (args != null) {
            long[] ids = new long[args.length];
            try {
                for (int i = 0; i < ids.length; i++) {
                    ids[i] = Long.parseLong(args[i]);
                }
                return ids;
            } catch (Throwable ex) {
                return null;
            }
        }
        return null;
    }
}
