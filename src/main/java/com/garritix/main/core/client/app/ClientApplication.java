package com.garritix.main.core.client.app;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.garritix.main.li.client.env.EnvConstants;
import com.garritix.main.li.client.manager.AppManager;
import com.garritix.main.li.client.stub.HostInfo;
import com.garritix.main.li.client.system.ServiceFetcher;
import com.garritix.main.li.parcel.LocInstallResult;
import com.garritix.main.li.parcel.LocInstalledApk;
import com.garritix.main.li.server.robservice.am.RobServiceManager;
import com.robot.ui.inf.LibAppPluginOps;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import openref.android.app.ActivityThread;

/**
 * The engine in this process: the host context, the kind of process (main, engine server, clone
 * or other) and the client calls to the clone manager. One instance, under get() and getInstance().
 */
public class ClientApplication {
    public static final int PROCESS_MAIN = 0;
    public static final int PROCESS_SERVER = 1;
    public static final int PROCESS_CLONE = 2;
    public static final int PROCESS_OTHER = 3;

    private static final ClientApplication instance = new ClientApplication();

    private Context context;
    private int processType = PROCESS_MAIN;
    private boolean ready;
    private ServerCrashListener serverCrashListener;

    public interface ServerCrashListener {
        void onServerCrash();
    }

    public static ClientApplication get() {
        return instance;
    }

    public static ClientApplication getInstance() {
        return instance;
    }

    /**
     * Called once per process from the Application's attachBaseContext: keeps the context and
     * tells the kind of this process from its name.
     */
    public void startup(Context base) {
        context = base;
        ServiceFetcher.clear();
        RobServiceManager.start(base);
        HostInfo.hostPackageName = base.getPackageName();
        String processName = ActivityThread.getProcessName.call(ActivityThread.currentActivityThread.call());
        String host = getHostPackageName();
        if (TextUtils.equals(processName, host)) {
            processType = PROCESS_MAIN;
        } else if (processName.endsWith(EnvConstants.PROCESS_SUFFIX)) {
            processType = PROCESS_SERVER;
        } else if (processName.startsWith(host + EnvConstants.CLONE_PROCESS_INFIX)) {
            processType = PROCESS_CLONE;
        } else {
            processType = PROCESS_OTHER;
        }
        ready = true;
    }

    public Context getContext() {
        return context;
    }

    public String getHostPackageName() {
        return context.getPackageName();
    }

    public PackageManager getPackageManager() {
        return context.getPackageManager();
    }

    public int getProcessType() {
        return processType;
    }

    public boolean isServerProcess() {
        return processType == PROCESS_SERVER;
    }

    /**
     * Whether startup has run in this process.
     */
    public boolean isReady() {
        return ready;
    }

    /**
     * The 32-bit helper app is usable when it is installed.
     */
    public boolean isX32Enabled() {
        try {
            getPackageManager().getPackageInfo(HostInfo.HELPER_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void setServerCrashListener(ServerCrashListener listener) {
        serverCrashListener = listener;
    }

    /**
     * Called when the engine server's binder dies.
     */
    public void onServerDied() {
        if (serverCrashListener != null) {
            serverCrashListener.onServerCrash();
        }
    }

    /**
     * Installs each APK path with its flags, in the map's order. The listener (may be null) hears
     * each result; its hasInstalled is true on the last one, when the whole batch is done.
     */
    public void installPackages(Map<String, Integer> pathToFlags, LibAppPluginOps.ApkRequestListener listener) {
        Iterator<Map.Entry<String, Integer>> it = pathToFlags.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Integer> entry = it.next();
            LocInstallResult result = AppManager.get().installApp(entry.getKey(), entry.getValue());
            if (listener != null) {
                listener.onRequestInstall(entry.getKey(), result.packageName, !it.hasNext(), result.isSuccess, result.error);
            }
        }
    }

    public List<LocInstalledApk> getInstalledApps(int userId, int flags) {
        return AppManager.get().listInstalledApksFrom(userId, flags);
    }
}
