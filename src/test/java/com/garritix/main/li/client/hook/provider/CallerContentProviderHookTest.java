package com.garritix.main.li.client.hook.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.AttributionSource;
import android.content.IContentProvider;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Process;

import com.garritix.main.li.client.EmptyProvider;
import com.robot.ui.inf.DeviceApps;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * A clone's call to a device app's provider, through the provider the engine hands the clone's
 * process (HookFactory): a CallerContentProviderHook.
 */
@RunWith(RobolectricTestRunner.class)
public class CallerContentProviderHookTest {
    private static final String AUTHORITY = "com.example.contacts.provider";

    /**
     * A device app's provider: notes the calling package of each query.
     */
    public static class ContactsProvider extends EmptyProvider {
        static final List<String> callers = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            callers.add(getCallingPackage());
            MatrixCursor cursor = new MatrixCursor(new String[]{"name"});
            cursor.addRow(new Object[]{"Ann"});
            return cursor;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        ContactsProvider.callers.clear();
        Robolectric.buildContentProvider(ContactsProvider.class).create(AUTHORITY);
        DeviceApps.cloneApks(0, DeviceApps.install("com.example.chat", "Chat"));
        DeviceApps.launch("com.example.chat");
    }

    @Test
    public void aClonesQueryReachesTheProviderOnceAsTheHost() throws Exception {
        IContentProvider provider = (IContentProvider) HookFactory.acquireProvider(app, AUTHORITY);
        AttributionSource clone = new AttributionSource.Builder(Process.myUid()).setPackageName("com.example.chat").build();

        Cursor cursor = provider.query(clone, Uri.parse("content://" + AUTHORITY + "/people"), null, null, null);

        assertTrue(cursor.moveToFirst());
        assertEquals("Ann", cursor.getString(0));
        assertEquals(List.of(app.getPackageName()), ContactsProvider.callers);
    }
}
