package com.garritix.main.li.server.robservice.am;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.os.Debug;
import android.os.IBinder;
import android.os.Process;
import android.os.RemoteException;

import com.garritix.main.core.client.app.ClientApplication;
import com.garritix.main.li.client.hook.provider.HookFactory;
import com.garritix.main.li.client.stub.HostInfo;
import com.garritix.main.li.client.system.NotificationClient;
import com.garritix.main.li.parcel.LocNotificationRecord;
import com.garritix.main.li.parcel.LocProcessInfo;
import com.garritix.main.location.interfaces.AppCrashListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The engine's record of clone processes. A clone runs in stub slot N (process "<host>:p<N>"):
 * selectSlot reserves the slot when a launch is routed to a stub, the stub component attaches
 * when it starts (the process is then running) and the record stays until the clone is stopped,
 * when its stub components are finished. It has no binder contract in the code: its callers
 * (ProcessClient, LibAppPluginOps, the clone manager, the stubs) reach the record of their own
 * process, which under Robolectric is the one process of all.
 */
public class RobServiceManager {
    private static RobServiceManager instance;

    private final Context context;
    private final ProcessRecord[] slots = new ProcessRecord[HostInfo.STUB_COUNT];
    private final Map<String, ContentProvider> providers = new HashMap<>();
    private List<String> whiteList = new ArrayList<>();
    private AppCrashListener crashListener;
    private int homePid;

    private static class ProcessRecord {
        final String packageName;
        final int userId;
        boolean running;
        int pid;
        final List<Object> components = new ArrayList<>();

        ProcessRecord(String packageName, int userId) {
            this.packageName = packageName;
            this.userId = userId;
        }
    }

    private RobServiceManager(Context context) {
        this.context = context;
    }

    /**
     * A fresh record, when a process starts (ClientApplication.startup).
     */
    public static synchronized void start(Context context) {
        instance = new RobServiceManager(context);
    }

    public static synchronized RobServiceManager get() {
        if (instance == null) {
            instance = new RobServiceManager(ClientApplication.get().getContext());
        }
        return instance;
    }

    /**
     * The slot of the clone's process: the one it runs (or is starting) in, else the first free
     * one, now reserved. -1 when every slot is taken.
     */
    public synchronized int selectSlot(String pkg, int userId) {
        int free = -1;
        for (int i = 0; i < slots.length; i++) {
            ProcessRecord r = slots[i];
            if (r == null) {
                if (free < 0) free = i;
            } else if (r.packageName.equals(pkg) && r.userId == userId) {
                return i;
            }
        }
        if (free >= 0) {
            slots[free] = new ProcessRecord(pkg, userId);
        }
        return free;
    }

    /**
     * A stub component of that slot started for the clone: its process is running (on the first
     * one, the clone's process starts: the engine's hooks go in).
     */
    public synchronized void attach(int slot, String pkg, int userId, Object component) {
        ProcessRecord r = slots[slot];
        if (r == null || !r.packageName.equals(pkg) || r.userId != userId) {
            r = slots[slot] = new ProcessRecord(pkg, userId);
        }
        if (!r.running) {
            HookFactory.onCloneStarted(pkg, userId);
        }
        r.running = true;
        r.pid = Process.myPid();
        r.components.add(component);
    }

    public synchronized void detach(Object component) {
        for (ProcessRecord r : slots) {
            if (r != null) {
                r.components.remove(component);
            }
        }
    }

    public synchronized boolean isAppRunning(int userId, String pkg) {
        for (ProcessRecord r : slots) {
            if (r != null && r.running && r.userId == userId && r.packageName.equals(pkg)) {
                return true;
            }
        }
        return false;
    }

    public synchronized int[] getPids(String pkg) {
        List<Integer> pids = new ArrayList<>();
        for (ProcessRecord r : slots) {
            if (r != null && r.running && r.packageName.equals(pkg)) {
                pids.add(r.pid);
            }
        }
        int[] result = new int[pids.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = pids.get(i);
        }
        return result;
    }

    /**
     * One entry per running clone process, with its memory (total PSS, KB).
     */
    public synchronized List<LocProcessInfo> getRunningProcesses() {
        List<LocProcessInfo> result = new ArrayList<>();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ProcessRecord r : slots) {
            if (r != null && r.running) {
                Debug.MemoryInfo[] memory = am.getProcessMemoryInfo(new int[]{r.pid});
                long pss = memory != null && memory.length > 0 && memory[0] != null ? memory[0].getTotalPss() : 0;
                result.add(new LocProcessInfo(r.packageName, pss));
            }
        }
        return result;
    }

    /**
     * Ends every process of the clone (all users) and finishes its stub components.
     */
    public void killApp(String pkg) {
        List<Object> components = new ArrayList<>();
        synchronized (this) {
            for (int i = 0; i < slots.length; i++) {
                if (slots[i] != null && slots[i].packageName.equals(pkg)) {
                    components.addAll(slots[i].components);
                    slots[i] = null;
                }
            }
        }
        finish(components);
    }

    public void killAll() {
        List<Object> components = new ArrayList<>();
        synchronized (this) {
            for (int i = 0; i < slots.length; i++) {
                if (slots[i] != null) {
                    components.addAll(slots[i].components);
                    slots[i] = null;
                }
            }
        }
        finish(components);
    }

    /**
     * Finishes the stub activities of that task; the processes keep running.
     */
    public void stopTask(int taskId) {
        List<Object> components = new ArrayList<>();
        synchronized (this) {
            for (ProcessRecord r : slots) {
                if (r != null) {
                    for (Object c : r.components) {
                        if (c instanceof Activity && ((Activity) c).getTaskId() == taskId) {
                            components.add(c);
                        }
                    }
                }
            }
        }
        finish(components);
    }

    private static void finish(List<Object> components) {
        for (Object c : components) {
            if (c instanceof Activity) {
                ((Activity) c).finish();
            } else if (c instanceof Service) {
                ((Service) c).stopSelf();
            }
        }
    }

    /**
     * A clone crashed: its processes end, and the crash listener hears of it.
     */
    public void onAppCrash(String pkg, String message) {
        killApp(pkg);
        AppCrashListener listener = crashListener;
        if (listener != null) {
            try {
                listener.onAppCrash(pkg, message);
            } catch (RemoteException e) {
                crashListener = null;
            }
        }
    }

    public void setAppCrashListener(AppCrashListener listener) {
        crashListener = listener;
    }

    /**
     * A clone's notification (its user, package, id and tag) is gone: the notification service
     * forgets it, and the host's notification it was posted as is cancelled.
     */
    public void cancelNotification(int userId, String pkg, int id, String tag) {
        LocNotificationRecord record = NotificationClient.getInstance().queryNotification(userId, pkg, id, tag);
        if (record != null) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(record.tag, record.id);
        }
    }

    /**
     * Packages the task manager keeps running.
     */
    public synchronized void setWhiteList(List<String> packages) {
        whiteList = new ArrayList<>(packages);
    }

    /**
     * The host's home screen process.
     */
    public void setHomeAppPid(int pid) {
        homePid = pid;
    }

    /**
     * A clone's content provider binder. The stand-in runtime loads no clone code: where the
     * build holds a ContentProvider class of the provider's name (a stand-in, like ProxyActivity's
     * screens), one instance per user and authority serves it; else there is none (null).
     */
    public synchronized IBinder acquireProvider(int userId, ProviderInfo info) {
        String key = userId + "/" + info.authority;
        ContentProvider provider = providers.get(key);
        if (provider == null) {
            try {
                provider = (ContentProvider) Class.forName(info.name).newInstance();
            } catch (Exception e) {
                return null;
            }
            provider.attachInfo(context, info);
            providers.put(key, provider);
        }
        return openref.android.content.ContentProvider.getIContentProvider.call(provider).asBinder();
    }
}
