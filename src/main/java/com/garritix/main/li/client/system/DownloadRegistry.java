package com.garritix.main.li.client.system;

import android.content.ContentValues;
import android.content.Context;

import com.garritix.main.location.interfaces.LocDownloadManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Client side of the download service (DownloadManagerService, key SERVICE) for the download
 * provider hook, and the per-package record of the downloads a clone process inserted.
 */
public class DownloadRegistry {
    /**
     * Key of the download service in the service registry.
     */
    public static final String SERVICE = "download";

    private static final DownloadRegistry instance = new DownloadRegistry();
    private static final Map<String, DownloadHandle> handles = new HashMap<>();

    public static DownloadRegistry getInstance() {
        return instance;
    }

    /**
     * The download service, or null when the server cannot be reached.
     */
    public LocDownloadManager getService() {
        return LocDownloadManager.LocDownloadManagerStub.asInterface(ServiceFetcher.getService(SERVICE));
    }

    /**
     * The record of pkg's downloads in this process, made on first use; null for no package.
     */
    public static DownloadHandle getHandle(String pkg) {
        if (pkg == null) {
            return null;
        }
        synchronized (handles) {
            DownloadHandle handle = handles.get(pkg);
            if (handle == null) {
                handle = new DownloadHandle();
                handles.put(pkg, handle);
            }
            return handle;
        }
    }

    /**
     * One package's downloads, by the id the downloads provider gave them.
     */
    public static class DownloadHandle {
        private final Set<Long> downloads = new HashSet<>();

        /**
         * The values to insert, or null to cancel the insert: the host is the one the system
         * notifies (the clone's package is unknown to it).
         */
        public ContentValues prepareInsert(ContentValues values, String hostPackage) {
            values.put("notificationpackage", hostPackage);
            return values;
        }

        /**
         * True when the id is already recorded, so it is not reported again.
         */
        public synchronized boolean handleInserted(Context context, ContentValues values, long downloadId) {
            return downloads.contains(downloadId);
        }

        public synchronized void recordDownload(ContentValues values, long downloadId, String pkg) {
            downloads.add(downloadId);
        }

        public synchronized void removeDownload(long downloadId) {
            downloads.remove(downloadId);
        }

        public synchronized void removeDownloads(long[] downloadIds) {
            for (long id : downloadIds) {
                downloads.remove(id);
            }
        }

        /**
         * The query goes to the provider as the clone wrote it; the hook drops other packages'
         * rows from the answer.
         */
        public void adjustQuery(Object[] args, int selectionArgIndex, int argsArgIndex) {
        }
    }
}
