/*
 * Acts as a notification trampoline. createPendingIntent wraps an app's PendingIntent in one that
 * starts this activity. onCreate reports the taken action to the notification services, fires the
 * wrapped intent and finishes on every path.
 */
package com.garritix.main.li.client.stub;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.garritix.main.li.server.robservice.am.RobServiceManager;
import com.garritix.main.li.client.system.NotificationClient;

public class NoticeDelegateActivity extends Activity {

    /**
     * Extra keys written by createPendingIntent and read back in onCreate.
     */
    private static final String EXTRA_PENDING_INTENT = "pendingintent";

    private static final String EXTRA_PACKAGER_NAME = "extra_packager_name";

    private static final String EXTRA_VUID = "notification_vuid";

    private static final String EXTRA_NOTIFICATION_ID = "notification_id";

    private static final String EXTRA_TAG = "notification_tag";
    private static final String EXTRA_POSITION = "notification_position";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        String packageName = intent.getStringExtra(EXTRA_PACKAGER_NAME);
        // Without a package name nothing is reported or sent.
        if (packageName == null) {
            finish();
            return;
        }
        PendingIntent destIntent = intent.getParcelableExtra(EXTRA_PENDING_INTENT);

        // tell the server side which notification action was taken
        {
            int vuid = getIntent().getIntExtra(EXTRA_VUID, 0);
            int id = getIntent().getIntExtra(EXTRA_NOTIFICATION_ID, 0);
            String tag = getIntent().getStringExtra(EXTRA_TAG);
            String position = getIntent().getStringExtra(EXTRA_POSITION);
            // _delete cancels the notification through the service, _all removes it through
            // NotificationClient, and any other position reports nothing. Missing vuid or id
            // extras default to 0.
            if (TextUtils.equals("_delete", position)) {
                RobServiceManager.get().cancelNotification(vuid, packageName, id, tag);
            } else if (TextUtils.equals("_all", position)) {
                NotificationClient.getInstance().removeAutoCancelled(vuid, packageName, id, tag);
            }
        }

        // A null wrapped intent still lets the report above run before finishing.
        if (destIntent == null) {
            finish();
            return;
        }

        try {
            destIntent.send();
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }

    public static PendingIntent createPendingIntent(Context context, int vuid, String packageName, int notificationId, String tag, String position, PendingIntent destIntent) {
        Intent selfIntent = new Intent().setComponent(new ComponentName(context.getPackageName(), NoticeDelegateActivity.class.getName()));
        // The action keeps each notification and position distinct, so PendingIntent.getActivity
        // with request code 0 does not merge them. Example: vuid 10, package a.b, id 5, null tag
        // and position _delete give 10_a.b_5_null_delete.
        selfIntent.setAction(String.format("%d_%s_%d_%s", vuid, packageName, notificationId, tag + position));
        if(destIntent != null){
            selfIntent.putExtra(EXTRA_PENDING_INTENT, destIntent);
        }

        selfIntent.putExtra(EXTRA_VUID, vuid);
        selfIntent.putExtra(EXTRA_NOTIFICATION_ID, notificationId);
        if (tag != null) {
            selfIntent.putExtra(EXTRA_TAG, tag);
        }
        selfIntent.putExtra(EXTRA_POSITION, position);
        selfIntent.putExtra(EXTRA_PACKAGER_NAME, packageName);
        // FLAG_UPDATE_CURRENT refreshes the extras of a matching existing PendingIntent, and
        // FLAG_IMMUTABLE stops senders from filling in the intent.
        return PendingIntent.getActivity(context, 0, selfIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
