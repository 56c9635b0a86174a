/*
 * Holds a client for a remote notification service, plus static helpers that rewrite a clone's
 * Notification so it can be posted under the host package. getNotificationManager fetches the
 * binder lazily and fetches it again when it has died outside the server process. The record
 * methods each forward one call and fall back to the clone's own record, to null, or to a printed
 * trace on RemoteException. processNotification sends the notification, and its publicVersion,
 * through rewriteNotification. That method swaps icons for a host drawable, wraps old-style
 * layouts, routes every PendingIntent through ProcessClient and URIs through UriRewriter, and
 * assigns a channel where none is set.
 */
package com.garritix.main.li.client.system;

import android.annotation.TargetApi;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import android.os.RemoteException;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.garritix.main.core.R;
import com.garritix.main.core.client.AppRuntime;
import com.garritix.main.core.client.app.ClientApplication;
import com.garritix.main.li.client.env.PackageLists;
import com.garritix.main.li.helper.compat.DeviceQuirks;
import com.garritix.main.li.helper.uri.UriRewriter;
import com.garritix.main.li.helper.utils.ArrayUtils;
import com.garritix.main.li.parcel.LocNotificationRecord;
import com.garritix.main.location.interfaces.RobNotificationManagerService;
import com.garritix.main.li.server.robservice.notification.RemoteServiceRegistry;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import openref.android.app.NotificationM;

/**
 * Singleton that forwards notification bookkeeping to the notification service binder
 * (RobNotificationManagerService, one call per call of the service). It also rewrites
 * notifications so that icons, layouts and intents point at the host package.
 */
public class NotificationClient {
    /**
     * Extras key that receives the replacement small icon on Marshmallow and later.
     */
    public static final String ICON_EXTRA = "android.icon";
    private static final NotificationClient INSTANCE = new NotificationClient();
    private final RemoteServiceRegistry remoteRegistry = RemoteServiceRegistry.getInstance();
    /**
     * Cached binder interface; getNotificationManager replaces it when it is null or, outside the
     * server process, dead.
     */
    private RobNotificationManagerService notificationManager;
    
    private NotificationClient() {
    }
    
    public static NotificationClient getInstance() {
        return INSTANCE;
    }
    
    public RobNotificationManagerService getNotificationManager() {
        // In the server process only the null check applies, so a cached manager is never
        // refreshed there.
        if (notificationManager == null || (!ClientApplication.getInstance().isServerProcess() && !notificationManager.asBinder().isBinderAlive())) {
            // Locks on the class object rather than the instance, though the singleton makes the
            // two equivalent in practice.
            synchronized (NotificationClient.class) {
                notificationManager = RobNotificationManagerService.Stub.asInterface(ServiceFetcher
                        .getService(Context.NOTIFICATION_SERVICE));
            }
        }
        return notificationManager;
    }
    
    /**
     * Callers must post the returned object rather than their argument, because on Oreo and later
     * a notification without a channel is rebuilt into a new instance.
     */
    public static Notification processNotification(Context context, String packageName, int id, String tag,
            Notification notification, boolean noisy) {
        notification = rewriteNotification(context, packageName, id, tag, notification, noisy);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // publicVersion is a separate Notification object, so it needs its own icons, intents
            // and URIs rewritten with the same id and tag.
            if (notification.publicVersion != null) {
                notification.publicVersion = rewriteNotification(context, packageName, id, tag,
                        notification.publicVersion, noisy);
            }
        }
        return notification;
    }
    
    /**
     * The record (host id and tag) to post the clone's notification under; the service posts it
     * itself when caller (the clone's foreground service) owns it.
     */
    public LocNotificationRecord postNotification(int userId, String pkg, int id, String tag, Notification notification,
            ComponentName caller, IBinder callerBinder) {
        try {
            return getNotificationManager().postNotification(userId, pkg, id, tag, notification, caller, callerBinder);
        } catch (RemoteException e) {
            e.printStackTrace();
            // On remote failure the clone's own id and tag are returned unchanged.
            return new LocNotificationRecord(id, tag);
        }
    }
    
    /**
     * The clone's id and tag of a host notification, or null.
     */
    public LocNotificationRecord findNotificationRecord(int id, String tag, String pkg) {
        try {
            return getNotificationManager().findNotificationRecord(id, tag, pkg);
        } catch (RemoteException e) {
            e.printStackTrace();
            // A remote failure looks the same to the caller as a notification with no clone
            // record.
            return null;
        }
    }
    
    public void setNotificationEnabled(int userId, String pkg, boolean enabled) {
        try {
            getNotificationManager().setNotificationEnabled(userId, pkg, enabled);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    
    public void setListenerEnabled(int userId, ComponentName component, boolean enabled) {
        try {
            getNotificationManager().setListenerEnabled(userId, component, enabled);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * The record to cancel the clone's notification under, now forgotten by the service.
     */
    public LocNotificationRecord queryNotification(int userId, String pkg, int id, String tag) {
        try {
            return getNotificationManager().queryNotification(userId, pkg, id, tag);
        } catch (RemoteException e) {
            e.printStackTrace();
            // On remote failure the clone's own id and tag are returned.
            return new LocNotificationRecord(id, tag);
        }
    }
    
    /**
     * Returns the service's record for an auto-cancelled notification, or null when the remote
     * call fails.
     */
    public LocNotificationRecord removeAutoCancelled(int userId, String pkg, int id, String tag) {
        try {
            return getNotificationManager().removeAutoCancelled(userId, pkg, id, tag);
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }
    
    /**
     * Rewrites the "uri" entry of each Bundle in the array in place, then converts the array into
     * Message objects by reflection and rewrites their data URIs too.
     */
    @TargetApi(Build.VERSION_CODES.N)
    private static void rewriteMessageUris(Context context, Parcelable[] array) {
        // A null or empty array skips the Bundle pass; elements that are not Bundles are left
        // alone.
        if (array != null && !ArrayUtils.isEmpty(array)) {
            for (Parcelable parcelable : array) {
                if (parcelable instanceof Bundle) {
                    Bundle messageBundle = (Bundle) parcelable;
                    Uri uri = messageBundle.getParcelable("uri");
                    if (uri != null) {
                        messageBundle.putParcelable("uri", UriRewriter.rewrite(0, context, uri));
                    }
                }
            }
        }
        // With a null array, array.getClass() throws NullPointerException here, which the catch
        // below prints, so null input changes nothing.
        try {
            // Any failure to load the class or find the method also lands in the catch, leaving
            // only the Bundle rewrite in effect.
            Class messageClass = array.getClass().getClassLoader().loadClass("Notification.MessagingStyle.Message");
            Method getMessagesFromBundleArray = messageClass
                    .getMethod("getMessagesFromBundleArray", Parcelable[].class);
            getMessagesFromBundleArray.setAccessible(true);
            List<Notification.MessagingStyle.Message> messages = (List<Notification.MessagingStyle.Message>) getMessagesFromBundleArray
                    .invoke(null, new Object[]{array});
            if (messages != null) {
                for (Notification.MessagingStyle.Message message : messages) {
                    Uri uri = UriRewriter.rewrite(0, context, message.getDataUri());
                    message.setData(message.getDataMimeType(), uri);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Mutates the given notification in place and returns it, except on Oreo and later with an
     * empty channel id, where a rebuilt object is returned. The order matters: icons and layout
     * wrapping come before intent wrapping, so the wrapped layouts' own click actions are still
     * visited through their original views.
     */
    private static Notification rewriteNotification(Context context, String packageName, int id, String tag,
            Notification notification, boolean noisy) {
        // Every package gets the same host status-bar drawable id, so the id set here is never 0
        // before the checks below.
        int icon = iconFor(packageName);
        notification.icon = icon;
        // On KitKat and older an icon with no contentView is cleared to 0; on Lollipop through
        // Marshmallow it is cleared when the hidden isValid() returns false. A reflection failure
        // keeps the icon.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                if (notification.icon != 0 && notification.contentView == null) {
                    notification.icon = 0;
                }
            } else {
                try {
                    Method isValidMethod = notification.getClass().getDeclaredMethod("isValid");
                    boolean valid = (boolean) isValidMethod.invoke(notification);
                    if (notification.icon != 0 && !valid) {
                        notification.icon = 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Both icons become resource Icons in the host package using the same drawable id, and the
        // large icon is replaced only when one was set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            android.graphics.drawable.Icon smallIcon = android.graphics.drawable.Icon
                    .createWithResource(ClientApplication.getInstance().getHostPackageName(), icon);
            NotificationM.mSmallIcon.set(notification, smallIcon);
            notification.extras.putParcelable(ICON_EXTRA, smallIcon);
            if (notification.getLargeIcon() != null) {
                android.graphics.drawable.Icon largeIcon = android.graphics.drawable.Icon
                        .createWithResource(ClientApplication.getInstance().getHostPackageName(), icon);
                NotificationM.mLargeIcon.set(notification, largeIcon);
            }
        }
        Application application = AppRuntime.getInstance().getCurrentApplication();
        // Runs only for apps targeting below Lollipop on a Lollipop or later device, so the inner
        // JELLY_BEAN and LOLLIPOP checks are always true in this block.
        if (application != null && application.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.LOLLIPOP
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (notification.contentView != null) {
                notification.contentView = wrapRemoteViews(notification.contentView, packageName);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && notification.bigContentView != null) {
                notification.bigContentView = wrapRemoteViews(notification.bigContentView, packageName);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && notification.headsUpContentView != null) {
                notification.headsUpContentView = wrapRemoteViews(notification.headsUpContentView, packageName);
            }
        }
        // For quiet notifications, sets a vendor message count to zero through a reflected
        // extraNotification field; on devices without that field or its methods, the exception is
        // ignored and nothing changes.
        if (!noisy) {
            try {
                Field extraNotificationField = notification.getClass().getDeclaredField("extraNotification");
                Object extraNotification = extraNotificationField.get(notification);
                Method getMessageCount = extraNotification.getClass().getDeclaredMethod("getMessageCount");
                int messageCount = (int) getMessageCount.invoke(extraNotification);
                Method setMessageCount = extraNotification.getClass().getDeclaredMethod("setMessageCount", Integer.TYPE);
                setMessageCount.invoke(extraNotification, 0);
            } catch (Exception e) {
            }
        }
        if (notification.sound != null) {
            notification.sound = UriRewriter.rewrite(0, context, notification.sound);
        }
        // Each key names the slot, so the service can tell the content click ("_all") apart from
        // the dismissal ("_delete").
        if (notification.contentIntent != null) {
            notification.contentIntent = wrapIntent(packageName, id, tag, "_all", notification.contentIntent);
        }
        // Unlike contentIntent, deleteIntent is wrapped even when null; wrapIntent then uses
        // intent code 1, and if ProcessClient returns null the field stays null.
        notification.deleteIntent = wrapIntent(packageName, id, tag, "_delete", notification.deleteIntent);
        // Click actions inside each layout get the prefix plus the action's index as key, so the
        // third action of contentView uses "_content_2".
        if (notification.contentView != null) {
            wrapRemoteViewIntents(packageName, id, tag, "_content_", notification.contentView);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && notification.bigContentView != null) {
            wrapRemoteViewIntents(packageName, id, tag, "_bigcontent_", notification.bigContentView);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && notification.headsUpContentView != null) {
            wrapRemoteViewIntents(packageName, id, tag, "_headsup_", notification.headsUpContentView);
        }
        // On Nougat and later, infoText is copied into subText only when subText is absent, so an
        // existing subText is never overwritten.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && notification.extras != null
                && notification.extras.getString("android.infoText") != null
                && notification.extras.getString("android.subText") == null) {
            notification.extras.putString("android.subText", notification.extras.getString("android.infoText"));
        }
        // Creates a default-importance channel whose id and name are the package name, then
        // rebuilds the notification through recoverBuilder with that channel id. The steps after
        // this one work on the rebuilt object.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = notification.getChannelId();
            if (TextUtils.isEmpty(channelId)) {
                ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                        .createNotificationChannel(new NotificationChannel(packageName, packageName, NotificationManager.IMPORTANCE_DEFAULT));
                Notification.Builder builder = Notification.Builder
                        .recoverBuilder(context, notification);
                builder.setChannelId(packageName);
                notification = builder.build();
            }
        }
        // On Pie and later the audio and background-image URIs in extras are rewritten, along with
        // the current and historic message arrays.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && notification.extras != null) {
            Bundle extras = notification.extras;
            Uri audioContent = extras.getParcelable("android.audioContents");
            Uri backgroundImageUri = extras.getParcelable("android.backgroundImageUri");
            if (audioContent != null) {
                extras.putParcelable("android.audioContents", UriRewriter.rewrite(0, context, audioContent));
            }
            if (backgroundImageUri != null) {
                extras.putParcelable("android.backgroundImageUri",
                        UriRewriter.rewrite(0, context, backgroundImageUri));
            }
            rewriteMessageUris(context, extras.getParcelableArray("android.messages"));
            rewriteMessageUris(context, extras.getParcelableArray("android.messages.historic"));
        }
        return notification;
    }
    
    /**
     * Non-null intents get their code from ProcessClient.getIntentCode, and null gets 1. When
     * wrapPendingIntent returns null the original instance is returned, which lets callers detect
     * "no change" by identity.
     */
    private static PendingIntent wrapIntent(String packageName, int id, String tag, String key,
            PendingIntent intent) {
        int intentId = intent != null ? ProcessClient.getInstance().getIntentCode(intent) : 1;
        PendingIntent wrapped = ProcessClient.getInstance().wrapPendingIntent(packageName, id, tag, key, intentId, intent);
        return wrapped != null ? wrapped : intent;
    }
    
    /**
     * Reads the RemoteViews action list through reflection wrappers and rewraps each click intent
     * it recognises. Below JELLY_BEAN_MR1 it looks for SetOnClickPendingIntent. From
     * JELLY_BEAN_MR1 it looks for SetOnClickPendingIntentJellyBean17, or for SetOnClickResponse,
     * whose response object holds the intent, when DeviceQuirks.usesRemoteResponse() is true.
     */
    private static void wrapRemoteViewIntents(String packageName, int id, String tag, String prefix,
            RemoteViews views) {
        List<Object> actions = openref.android.widget.RemoteViews.mActions.get(views)
                ;
        // A null action list leaves the views untouched; other action types are skipped without
        // change.
        if (actions != null) {
            for (int i = 0; i < actions.size(); i++) {
                Object action = actions.get(i);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (!DeviceQuirks.usesRemoteResponse()) {
                        if (openref.android.widget.RemoteViews.SetOnClickPendingIntentJellyBean17.Class
                                .isInstance(action)) {
                            PendingIntent oldIntent = openref.android.widget.RemoteViews.SetOnClickPendingIntentJellyBean17.pendingIntent
                                    .get(action);
                            PendingIntent newIntent = wrapIntent(packageName, id, tag, prefix + i, oldIntent);
                            // The field is written back only when wrapIntent produced a different
                            // instance.
                            if (newIntent != oldIntent) {
                                openref.android.widget.RemoteViews.SetOnClickPendingIntentJellyBean17.pendingIntent
                                        .set(action, newIntent);
                            }
                        }
                    } else if (openref.android.widget.RemoteViews.SetOnClickResponse.Class
                            .isInstance(action)) {
                        Object response = openref.android.widget.RemoteViews.SetOnClickResponse.mResponse
                                .get(action);
                        PendingIntent oldIntent = openref.android.widget.RemoteViews.RemoteResponse.mPendingIntent
                                .get(response);
                        PendingIntent newIntent = wrapIntent(packageName, id, tag, prefix + i, oldIntent);
                        if (newIntent != oldIntent) {
                            openref.android.widget.RemoteViews.RemoteResponse.mPendingIntent
                                    .set(response, newIntent);
                        }
                    }
                } else if (openref.android.widget.RemoteViews.SetOnClickPendingIntent.Class
                        .isInstance(action)) {
                    PendingIntent oldIntent = openref.android.widget.RemoteViews.SetOnClickPendingIntent.pendingIntent
                            .get(action);
                    PendingIntent newIntent = wrapIntent(packageName, id, tag, prefix + i, oldIntent);
                    if (newIntent != oldIntent) {
                        openref.android.widget.RemoteViews.SetOnClickPendingIntent.pendingIntent
                                .set(action, newIntent);
                    }
                }
            }
        }
    }
    
    /**
     * Puts the clone's views inside the host's da_prelp_notif_bg layout so they inflate against
     * host resources. For example, layout id 0x01090001 shifts to 1 and is returned as it is,
     * while 0x7f0b0012 shifts to 0x7f and goes on to the checks below.
     */
    private static RemoteViews wrapRemoteViews(RemoteViews views, String packageName) {
        // Layouts whose resource package id is 0x01 or lower belong to the framework and are left as they are
        if (views.getLayoutId() >> 24 <= 1) {
            return views;
        }
        if (!shouldWrap(packageName)) {
            return views;
        }
        // Views that already belong to the host package, or that already are the background
        // layout, are returned as they are, so a second pass never nests them twice.
        if (!ClientApplication.getInstance().getHostPackageName().equals(views.getPackage())
                && views.getLayoutId() != R.layout.da_prelp_notif_bg) {
            RemoteViews remoteViews = new RemoteViews(ClientApplication.getInstance().getHostPackageName(),
                    R.layout.da_prelp_notif_bg);
            remoteViews.addView(R.id.da_prelp_notif_bg, views);
            return remoteViews;
        }
        return views;
    }
    
    /**
     * Wrapping is turned off on builds whose display string holds a marker and for packages listed
     * in PackageLists.NO_WRAP_PACKAGES.
     */
    private static boolean shouldWrap(String packageName) {
        return !isFlyme()
                && !PackageLists.NO_WRAP_PACKAGES.contains(packageName);
    }
    
    private static boolean isFlyme() {
        // Build.DISPLAY is lower-cased before the substring test, so the match ignores case; a
        // null DISPLAY counts as no match.
        return Build.DISPLAY != null && Build.DISPLAY.toLowerCase().contains("flyme os");
    }
    
    /**
     * Every package gets the same host drawable, whatever the package name passed in.
     */
    private static int iconFor(String packageName) {
        return R.drawable.ic_status_logo;
    }
}
