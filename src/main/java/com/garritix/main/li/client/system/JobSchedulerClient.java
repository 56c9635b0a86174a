/*
 * Routes job-scheduling calls from a cloned app to a remote job service, tagging each call with
 * the user id and package that AppRuntime reports for the current clone. One shared instance
 * fetches the binder lazily through ServiceFetcher and wraps it in a TypedProxy. It fetches again
 * when the cached proxy is null or, outside the server process, its binder has died. Scheduling
 * and pending-job queries return whatever RemoteErrors.handle gives for a RemoteException, cast to
 * the expected type, while the cancel calls only print the exception.
 */
package com.garritix.main.li.client.system;

import android.app.job.JobInfo;
import android.os.RemoteException;

import com.garritix.main.core.client.AppRuntime;
import com.garritix.main.core.client.app.ClientApplication;
import com.garritix.main.li.client.env.RemoteErrors;
import com.garritix.main.location.interfaces.LocJobScheduler;

import java.util.List;

/**
 * The clone's JobScheduler: its calls go to the engine's job service (LocJobScheduler) for the
 * clone of this process (AppRuntime), whose jobs the service keeps apart.
 */
public class JobSchedulerClient {
    private static final JobSchedulerClient INSTANCE = new JobSchedulerClient();
    private LocJobScheduler scheduler;
    
    public static JobSchedulerClient getInstance() {
        return INSTANCE;
    }
    
    public LocJobScheduler getScheduler() {
        // Inside the server process the liveness check is skipped, so a non-null cached scheduler
        // is reused as it is.
        if (scheduler == null || (!ClientApplication.getInstance().isServerProcess() && !scheduler.asBinder().isBinderAlive())) {
            synchronized (this) {
                scheduler = TypedProxy.createProxy(LocJobScheduler.class, getRemoteScheduler());
            }
        }
        return scheduler;
    }
    
    private Object getRemoteScheduler() {
        return LocJobScheduler.LocJobSchedulerStub.asInterface(ServiceFetcher.getService("job"));
    }
    
    public int schedule(JobInfo job) {
        try {
            return getScheduler().scheduleJob(AppRuntime.get().getUserId(), AppRuntime.get().getCurrentPackage(), job);
        } catch (RemoteException e) {
            // The value from RemoteErrors.handle is cast to Integer and unboxed, so a null or a
            // value of another type would throw here instead of returning.
            return (Integer) RemoteErrors.handle(e);
        }
    }
    
    public List<JobInfo> getAllPendingJobs() {
        try {
            return getScheduler().getAllPendingJobs(AppRuntime.get().getUserId(), AppRuntime.get().getCurrentPackage());
        } catch (RemoteException e) {
            return (List) RemoteErrors.handle(e);
        }
    }
    
    public void cancelAll() {
        try {
            getScheduler().cancelAll(AppRuntime.get().getUserId(), AppRuntime.get().getCurrentPackage());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    
    public void cancelJob(int jobId) {
        try {
            getScheduler().cancelJob(AppRuntime.get().getUserId(), AppRuntime.get().getCurrentPackage(), jobId);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
