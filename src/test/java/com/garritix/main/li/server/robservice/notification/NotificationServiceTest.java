/*
 * Checks how a clone's notification becomes the host's. processNotification rewrites it, the
 * service records it under a host-side id, and the host posts it under that record's tag and id.
 * Content and delete intents are routed to NoticeDelegateActivity, and tests build that activity
 * from the saved intents to stand for a tap or a swipe. Each test then checks both what the host
 * shows and what the service still records. setUp binds the process as the chat clone for user 0,
 * and tearDown unbinds it.
 */
package com.garritix.main.li.server.robservice.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;

import com.garritix.main.core.R;
import com.garritix.main.core.client.AppRuntime;
import com.garritix.main.li.client.stub.NoticeDelegateActivity;
import com.garritix.main.li.client.system.NotificationClient;
import com.garritix.main.li.parcel.LocNotificationRecord;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.HashSet;
import java.util.List;

/**
 * A clone's notification through NotificationClient, as the clone's process posts it.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {

    private Application app;
    private NotificationManager manager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        manager = app.getSystemService(NotificationManager.class);
        AppRuntime.get().bind("com.example.chat", 0);
    }

    @After
    public void tearDown() {
        AppRuntime.get().bind(null, 0);
    }

    /**
     * The clone's notification 5 (auto-cancel, opening its chat screen) as its process posts it:
     * rewritten, recorded by the service and notified under the record, as the clone's
     * NotificationManager.notify(5, ...) becomes in the host.
     */
    private LocNotificationRecord postCloneNotification() {
        PendingIntent open = PendingIntent.getActivity(app, 0,
                new Intent().setClassName("com.example.chat", "com.example.chat.ChatActivity"), PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new Notification.Builder(app)
                .setSmallIcon(android.R.drawable.ic_dialog_email)
                .setContentTitle("new message")
                .setContentIntent(open)
                .setAutoCancel(true)
                .build();
        // The clone's id 5 goes in with no tag, and the result is the notification the host will
        // show.
        Notification hostNotification = NotificationClient.processNotification(app, "com.example.chat", 5, null, notification, true);
        // The record carries the host-side id and tag, which the notify below uses. Service and
        // binder are null here.
        LocNotificationRecord record = NotificationClient.getInstance().postNotification(0, "com.example.chat", 5, null, hostNotification, null, null);
        manager.notify(record.tag, record.id, hostNotification);
        return record;
    }

    @Test
    public void aClonesNotificationIsPostedAsTheHostsAndCancelledByTheClonesId() {
        LocNotificationRecord record = postCloneNotification();

        ShadowNotificationManager shadow = shadowOf(manager);
        Notification posted = shadow.getNotification(record.tag, record.id);
        // The first record gets host id 1, not the clone's 5.
        assertEquals(1, record.id);
        assertEquals(app.getPackageName(), posted.getSmallIcon().getResPackage());
        // The small icon is replaced by the host package's status logo.
        assertEquals(R.drawable.ic_status_logo, posted.getSmallIcon().getResId());
        // The channel is named after the clone package and exists on the host's manager.
        assertEquals("com.example.chat", posted.getChannelId());
        assertNotNull(manager.getNotificationChannel("com.example.chat"));
        // A record rebuilt from id and tag alone is found in a hash set holding the original, so
        // equality and hashing rest on those two fields.
        assertTrue(new HashSet<>(List.of(record)).contains(new LocNotificationRecord(record.id, record.tag)));
        // A tap opens the host's NoticeDelegateActivity, not the clone's activity directly.
        assertEquals(new ComponentName(app, NoticeDelegateActivity.class), shadowOf(posted.contentIntent).getSavedIntent().getComponent());

        // the user swipes it away: the delete relay cancels the clone's notification 5
        Robolectric.buildActivity(NoticeDelegateActivity.class, shadowOf(posted.deleteIntent).getSavedIntent()).create();

        // Both the host notification and the service's record for clone id 5 are gone.
        assertNull(shadow.getNotification(record.tag, record.id));
        assertNull(NotificationClient.getInstance().queryNotification(0, "com.example.chat", 5, null));
    }

    @Test
    public void aTapOnAnAutoCancelNotificationIsForgottenAndOpensTheClonesScreen() {
        LocNotificationRecord record = postCloneNotification();
        Notification posted = shadowOf(manager).getNotification(record.tag, record.id);

        // Creating the delegate from the content intent stands for the tap.
        Robolectric.buildActivity(NoticeDelegateActivity.class, shadowOf(posted.contentIntent).getSavedIntent()).create();

        // The notification was auto-cancel, so the tap drops its record.
        assertNull(NotificationClient.getInstance().queryNotification(0, "com.example.chat", 5, null));
        assertEquals(new ComponentName("com.example.chat", "com.example.chat.ChatActivity"),
                shadowOf(app).getNextStartedActivity().getComponent());
    }

    @Test
    public void aTaggedNotificationOfACloneServiceIsCancelledWithItsPackage() {
        Notification notification = new Notification.Builder(app, "com.example.chat")
                .setSmallIcon(android.R.drawable.ic_dialog_email).build();
        ComponentName service = new ComponentName("com.example.chat", "com.example.chat.SyncService");
        // Posted as if from the clone's SyncService, with tag sync and a fresh Binder.
        NotificationClient.getInstance().postNotification(0, "com.example.chat", 7, "sync", notification, service, new Binder());
        assertEquals(1, shadowOf(manager).size());

        // The test expects this call, with true, to cancel everything the clone has posted.
        NotificationClient.getInstance().setNotificationEnabled(0, "com.example.chat", true);

        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void aTapOnARecordPostedWithoutANotificationKeepsIt() {
        // A record with no notification, service or binder.
        LocNotificationRecord record = NotificationClient.getInstance().postNotification(0, "com.example.chat", 8, "draft", null, null, null);

        // removeAutoCancelled returns the record but keeps it, since it was posted without a
        // notification, so the query below still finds it.
        assertEquals(record, NotificationClient.getInstance().removeAutoCancelled(0, "com.example.chat", 8, "draft"));
        assertEquals(record, NotificationClient.getInstance().queryNotification(0, "com.example.chat", 8, "draft"));
    }
}
