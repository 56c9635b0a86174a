package com.robot.ui.statistics;

import android.app.ActivityThread;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's reports. The static calls hand each event to RepSevStatistics (set up by StatisticsManager.initStatistic,
 * or here on first use in a process that has not). Started as a service (ReportProvider's "report_event" call starts
 * the intent a caller in another process sends), it reports the event the intent carries: EXTRA_KEY, and EXTRA_VALUE
 * as text or EXTRA_JSON as the text of a JSON object.
 */
public class ReportService extends Service {
    public static final String EXTRA_KEY = "key";
    public static final String EXTRA_VALUE = "value";
    public static final String EXTRA_JSON = "json";
    private static final String CHANNEL = "report";

    private static RepSevStatistics statistics() {
        return RepSevStatistics.getInstance(ActivityThread.currentApplication(), false);
    }

    public static void reportEvent(String key) {
        statistics().reportEvent(key, (String) null);
    }

    public static void reportEvent(String key, String value) {
        statistics().reportEvent(key, value);
    }

    public static void reportEvent(String key, JSONObject value) {
        statistics().reportEvent(key, value);
    }

    public static void reportStart() {
        statistics().reportStart();
    }

    public static void reportAlive() {
        statistics().reportAlive();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // ReportProvider starts it with startForegroundService from API 26: such a service must go to the foreground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel(CHANNEL, CHANNEL, NotificationManager.IMPORTANCE_MIN));
            startForeground(1, new Notification.Builder(this, CHANNEL)
                    .setSmallIcon(android.R.drawable.stat_notify_sync).build());
        }
        String key = intent == null ? null : intent.getStringExtra(EXTRA_KEY);
        if (key != null) {
            String json = intent.getStringExtra(EXTRA_JSON);
            try {
                if (json != null) {
                    reportEvent(key, new JSONObject(json));
                } else {
                    reportEvent(key, intent.getStringExtra(EXTRA_VALUE));
                }
            } catch (JSONException e) {
                reportEvent(key, json);
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
