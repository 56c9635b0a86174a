/*
 * Checks that the download provider a launched clone acquires through HookFactory does three
 * things: it sends a clone's insert to the device provider as the host, records the download in
 * DownloadRegistry under the clone, and filters queries by calling package. setUp first creates
 * the in-memory DownloadsProvider under the "downloads" authority, then installs and launches
 * com.example.chat, and only then acquires the provider, so the provider obtained is the one a
 * clone's process gets. Each helper call carries an AttributionSource built for one package, so a
 * test can ask the same hooked provider as the clone or as another app.
 */
package com.garritix.main.li.client.hook.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.AttributionSource;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.IContentProvider;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;

import com.garritix.main.li.client.EmptyProvider;
import com.robot.ui.inf.DeviceApps;
import com.garritix.main.li.client.system.DownloadRegistry;
import com.garritix.main.li.parcel.LocDownloadRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * A clone's download through the download provider the engine hands the clone's process
 * (HookFactory): a DownloadProviderHook. The device's download provider is a stand-in that keeps
 * its rows in memory.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadProviderHookTest {
    private static final Uri MY_DOWNLOADS = Uri.parse("content://downloads/my_downloads");

    /**
     * The device's download provider: rows with _id, title and the notification package, and
     * the calling package of each insert.
     */
    public static class DownloadsProvider extends EmptyProvider {
        /**
         * Static because the test keeps no reference to the provider instance Robolectric builds.
         * onCreate clears it, so each test starts empty. Each entry is the calling package, a
         * space, then the values' notificationpackage.
         */
        static final List<String> inserts = new ArrayList<>();
        /**
         * Every inserted row stays in this one cursor. query hands it out whatever the URI or
         * selection, so any filtering a test sees comes from the hook.
         */
        final MatrixCursor rows = new MatrixCursor(new String[]{"_id", "title"});
        /**
         * Ids start at 1, so the first insert of a test returns my_downloads/1, which both tests
         * rely on.
         */
        long nextId = 1;

        @Override
        public boolean onCreate() {
            inserts.clear();
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            inserts.add(getCallingPackage() + " " + values.getAsString("notificationpackage"));
            rows.addRow(new Object[]{nextId, values.getAsString("title")});
            return Uri.withAppendedPath(MY_DOWNLOADS, String.valueOf(nextId++));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Rewinds the shared cursor, because an earlier caller's moveToNext loop left it past
            // the last row. Without this, a second query in the same test would yield no rows.
            rows.moveToPosition(-1);
            return rows;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            // Reports one deleted row without touching any row. The delete test checks that this
            // count passes back through the hook.
            return 1;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private IContentProvider downloads;

    @Before
    public void setUp() throws Exception {
        Robolectric.buildContentProvider(DownloadsProvider.class).create("downloads");
        DeviceApps.cloneApks(0, DeviceApps.install("com.example.chat", "Chat"));
        DeviceApps.launch("com.example.chat");
        // Acquired after the launch, so the provider returned is the hooked one for the clone's
        // process rather than the plain device provider.
        downloads = (IContentProvider) HookFactory.acquireProvider(app, "downloads");
    }

    private static AttributionSource caller(String pkg) {
        // Only the package varies between callers, so the two queries in the first test differ
        // solely by package name.
        return new AttributionSource.Builder(Process.myUid()).setPackageName(pkg).build();
    }

    private List<String> titlesFor(String pkg) throws Exception {
        List<String> titles = new ArrayList<>();
        // Column 1 is the title in the provider's _id, title layout.
        try (Cursor cursor = downloads.query(caller(pkg), MY_DOWNLOADS, null, null, null)) {
            while (cursor.moveToNext()) {
                titles.add(cursor.getString(1));
            }
        }
        return titles;
    }

    private Uri insertBook() throws Exception {
        // The notification package and class name the clone's own receiver. The hook must hide
        // them from the device provider yet keep them for the clone, as the first test checks.
        ContentValues values = new ContentValues();
        values.put("uri", "https://files.example/book.pdf");
        values.put("title", "book.pdf");
        values.put("notificationpackage", "com.example.chat");
        values.put("notificationclass", "com.example.chat.DownloadReceiver");
        return downloads.insert(caller("com.example.chat"), MY_DOWNLOADS, values, null);
    }

    @Test
    public void aClonesDownloadIsRecordedForItAndHiddenFromAnotherPackage() throws Exception {
        Uri inserted = insertBook();

        assertEquals(Uri.withAppendedPath(MY_DOWNLOADS, "1"), inserted);
        String host = app.getPackageName();
        // One insert reached the device provider, with both the calling package and the
        // notification package replaced by the host's package.
        assertEquals(List.of(host + " " + host), DownloadsProvider.inserts);
        List<LocDownloadRequest> requests = new ArrayList<>();
        // The registry now holds one request for device row id 1, carrying the clone's package and
        // receiver class as inserted.
        DownloadRegistry.getInstance().getService().fillRequests(0, 0, requests);
        assertEquals(1, requests.size());
        assertEquals(1, requests.get(0).id);
        assertEquals("com.example.chat", requests.get(0).packageName);
        assertEquals("com.example.chat.DownloadReceiver", requests.get(0).notificationClass);
        assertEquals(List.of("book.pdf"), titlesFor("com.example.chat"));
        // The provider's query returns every row, so an empty list for another package shows the
        // hook dropped the clone's row.
        assertEquals(List.of(), titlesFor("com.example.maps"));
    }

    @Test
    public void deletingItsDownloadDropsTheClonesRecord() throws Exception {
        insertBook();
        Bundle selection = new Bundle();
        // Selects row 1, the row insertBook created, through the Bundle selection keys the
        // IContentProvider delete takes.
        selection.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, "_id=?");
        selection.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, new String[]{"1"});

        assertEquals(1, downloads.delete(caller("com.example.chat"), MY_DOWNLOADS, selection));

        // handleInserted returning false for id 1 is how this test observes that the clone's
        // record is gone after the delete.
        assertFalse(DownloadRegistry.getHandle("com.example.chat").handleInserted(app, new ContentValues(), 1));
    }
}
