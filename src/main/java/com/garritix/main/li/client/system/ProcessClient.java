package com.garritix.main.li.client.system;

import com.garritix.main.li.parcel.LocProcessInfo;
import com.garritix.main.li.server.robservice.am.RobServiceManager;
import com.garritix.main.location.interfaces.AppCrashListener;

import java.util.List;

/**
 * Client of the engine's process record (RobServiceManager): the running clones, the task
 * manager's keep-running list and the clone crash listener.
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
}
