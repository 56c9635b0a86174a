package com.garritix.main.li.client.system;

import android.app.PendingIntent;

import com.garritix.main.core.client.AppRuntime;
import com.garritix.main.core.client.app.ClientApplication;
import com.garritix.main.li.client.stub.NoticeDelegateActivity;
import com.garritix.main.li.parcel.LocProcessInfo;
import com.garritix.main.li.server.robservice.am.RobServiceManager;
import com.garritix.main.location.interfaces.AppCrashListener;

import java.util.List;

/**
 * Client of the engine's process record (RobServiceManager): the running clones, the task
 * manager's keep-running list and the clone crash listener; and the wrapper of clone
 * notifications' PendingIntents.
 */
public class ProcessClient {
    private static final ProcessClient instance = new ProcessClient();

    public static ProcessClient getInstance() {
        return instance;
    }

    public List<LocProcessInfo> getRunningProcesses() {
        return RobServiceManager.get().getRunningProcesses();
    }

    public void setWhiteList(List<String> packages) {
        RobServiceManager.get().setWhiteList(packages);
    }

    public void setAppCrashListener(AppCrashListener listener) {
        RobServiceManager.get().setAppCrashListener(listener);
    }

    /**
     * The code of a clone's PendingIntent (equal PendingIntents have the same).
     */
    public int getIntentCode(PendingIntent intent) {
        return intent.hashCode();
    }

    /**
     * A host PendingIntent for a clone notification's intent: it opens NoticeDelegateActivity,
     * which tells the notification service (key: "_all" tap, "_delete" delete, ...) and fires
     * intent. One wrapper per notification and key: a new intent (intentId) replaces the old.
     */
    public PendingIntent wrapPendingIntent(String pkg, int id, String tag, String key, int intentId, PendingIntent intent) {
        return NoticeDelegateActivity.createPendingIntent(ClientApplication.get().getContext(),
                AppRuntime.get().getUserId(), pkg, id, tag, key, intent);
    }
}
