/*
 * Checks the download registry service. A request set for user 0 is listed only for user 0. A
 * DOWNLOAD_COMPLETE intent for that request's id is turned into a DOWNLOAD_COMPLETED intent aimed
 * at the requesting clone's receiver, with the download's URI as data. Reads go through
 * transformBinder and LocDownloadManagerStub.asInterface, so requests and intents travel the
 * binder path rather than coming back as the objects that were stored.
 */
package com.garritix.main.li.server.robservice.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import com.garritix.main.li.client.system.DownloadRegistry;
import com.garritix.main.li.parcel.LocDownloadRequest;
import com.garritix.main.location.interfaces.LocDownloadManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * A clone's download through DownloadRegistry, as the download provider hook reports and reads
 * it.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerServiceTest {

    @Test
    public void aClonesDownloadIsListedForItsUserAloneAndItsCompletionGoesToTheRequestingClass() throws Exception {
        LocDownloadManager service = DownloadRegistry.getInstance().getService();
        LocDownloadRequest request = new LocDownloadRequest();
        // Id 7 is what the completion extra names below, and it becomes the last segment of the
        // expected data URI.
        request.id = 7;
        request.packageName = "com.example.browser";
        request.notificationPkg = "com.example.browser";
        request.notificationClass = "com.example.browser.DownloadReceiver";

        // Stored under user 0.
        service.setRequest(0, request);

        // read as from another process: through a binder that is not the service object itself
        LocDownloadManager remote = LocDownloadManager.LocDownloadManagerStub.asInterface(service.transformBinder(service.asBinder()));
        List<LocDownloadRequest> listed = new ArrayList<>();
        // Listing user 0 yields the one request, while user 1 below yields none.
        remote.fillRequests(0, 0, listed);
        assertEquals(1, listed.size());
        assertEquals("com.example.browser", listed.get(0).packageName);
        List<LocDownloadRequest> otherUser = new ArrayList<>();
        remote.fillRequests(1, 0, otherUser);
        assertEquals(0, otherUser.size());

        Intent complete = new Intent("android.intent.action.DOWNLOAD_COMPLETE").putExtra("extra_download_id", 7L);
        // The target component matches the request's notification package and class, so the intent
        // is rewritten for it.
        Intent delivered = remote.resolveIntent(0, complete, new ComponentName("com.example.browser", "com.example.browser.DownloadReceiver"));
        assertEquals("android.intent.action.DOWNLOAD_COMPLETED", delivered.getAction());
        assertEquals(new ComponentName("com.example.browser", "com.example.browser.DownloadReceiver"), delivered.getComponent());
        assertEquals(Uri.parse("content://downloads/my_downloads/7"), delivered.getData());
        // Another receiver class of the same clone gets null, so only the class that asked for the
        // download hears of its completion.
        assertNull(remote.resolveIntent(0, complete, new ComponentName("com.example.browser", "com.example.browser.OtherReceiver")));
    }
}
