/*
 * Each clone job, keyed by user, package and the clone's own job id, is scheduled on the host
 * JobScheduler as a copy that carries a host id taken from a counter. The records list and nextId
 * are shared by the four synchronized binder methods. After scheduling or cancelling, they are
 * written out through the persister. The constructor loads them, so get returns null until
 * systemReady has run. getAllPendingJobs filters the host's pending jobs through the records and
 * hands back each clone's original JobInfo.
 */
package com.garritix.main.li.server.robservice.job;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Parcel;
import android.os.PersistableBundle;

import com.garritix.main.core.client.app.ClientApplication;
import com.garritix.main.li.helper.ParcelPersister;
import com.garritix.main.li.helper.utils.ReflectUtils;
import com.garritix.main.li.os.AppPaths;
import com.garritix.main.location.interfaces.LocJobScheduler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Server end of the clones' JobScheduler: each clone job becomes a job of the host's JobScheduler
 * under a host id of its own, run by JobProxyService, and the clone's JobInfo is kept (in a file)
 * so that each clone sees and cancels only its own jobs, under its own ids.
 */
public class JobSchedulerService extends LocJobScheduler.LocJobSchedulerStub {
    /**
     * Keys put into each host job's extras so that the job can be traced back to the user and
     * package it came from.
     */
    static final String EXTRA_USER = "_loc_job_user";
    static final String EXTRA_PACKAGE = "_loc_job_package";

    private static JobSchedulerService instance;

    private final JobScheduler scheduler;
    private final List<JobRecord> records = new ArrayList<>();
    /**
     * Host ids start at 1 and only grow; a clone job id seen before keeps its earlier host id, so
     * the counter moves once per new (user, package, job id). The counter is saved as the file's
     * first int.
     */
    private int nextId = 1;
    /**
     * Version 1 layout: nextId, the record count, then for each record its host id, user id,
     * package and the clone's JobInfo parcel; readData must read in exactly this order.
     */
    private final ParcelPersister persister = new ParcelPersister(AppPaths.getDataFile("jobs.ini")) {
        @Override
        public int getVersion() {
            return 1;
        }

        @Override
        public void writeData(Parcel p) {
            p.writeInt(nextId);
            p.writeInt(records.size());
            for (JobRecord r : records) {
                p.writeInt(r.hostId);
                p.writeInt(r.userId);
                p.writeString(r.pkg);
                r.job.writeToParcel(p, 0);
            }
        }

        @Override
        public void readData(Parcel p) {
            nextId = p.readInt();
            for (int n = p.readInt(); n > 0; n--) {
                int hostId = p.readInt();
                int userId = p.readInt();
                String pkg = p.readString();
                records.add(new JobRecord(hostId, userId, pkg, JobInfo.CREATOR.createFromParcel(p)));
            }
        }
    };

    private static class JobRecord {
        final int hostId;
        final int userId;
        final String pkg;
        final JobInfo job;

        JobRecord(int hostId, int userId, String pkg, JobInfo job) {
            this.hostId = hostId;
            this.userId = userId;
            this.pkg = pkg;
            this.job = job;
        }

        /**
         * Matches on both user and package, so two users' clones of one package keep separate jobs
         * even with equal job ids.
         */
        boolean isOf(int userId, String pkg) {
            return this.userId == userId && this.pkg.equals(pkg);
        }
    }

    private JobSchedulerService() {
        Context context = ClientApplication.get().getContext();
        scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        persister.load();
    }

    /**
     * A new instance, read from the file, when the engine server starts.
     */
    public static synchronized void systemReady() {
        instance = new JobSchedulerService();
    }

    public static JobSchedulerService get() {
        return instance;
    }

    /**
     * Linear scan that returns the first record matching user, package and clone job id, or null;
     * scheduleJob swaps the old record for the new one on success, keeping one record per triple.
     */
    private JobRecord find(int userId, String pkg, int jobId) {
        for (JobRecord r : records) {
            if (r.isOf(userId, pkg) && r.job.getId() == jobId) {
                return r;
            }
        }
        return null;
    }

    @Override
    public synchronized int scheduleJob(int userId, String pkg, JobInfo job) {
        JobRecord old = find(userId, pkg, job.getId());
        // Example: a clone's first job while nextId is 5 gets host id 5 and nextId becomes 6;
        // scheduling the same clone job id again reuses 5, so the host scheduler replaces its
        // pending job instead of adding one.
        int hostId = old != null ? old.hostId : nextId++;
        // the clone's job as the host's: a copy with the host id and service, the clone named in
        // its extras for JobProxyService
        Parcel p = Parcel.obtain();
        JobInfo hostJob;
        // The parcel round trip yields a second JobInfo, so the id, service and extras changed
        // below touch only the host copy and the record keeps the clone's job as the clone made
        // it.
        try {
            job.writeToParcel(p, 0);
            // Rewinds to the start, else createFromParcel would read from the end of the written
            // data.
            p.setDataPosition(0);
            hostJob = JobInfo.CREATOR.createFromParcel(p);
        } finally {
            p.recycle();
        }
        Context context = ClientApplication.get().getContext();
        // The copy's jobId and service fields are set by reflection, pointing the host job at
        // JobProxyService under the host id.
        ReflectUtils.wrap(hostJob).setField("jobId", hostId)
                .setField("service", new ComponentName(context, JobProxyService.class));
        PersistableBundle extras = hostJob.getExtras();
        extras.putInt(EXTRA_USER, userId);
        extras.putString(EXTRA_PACKAGE, pkg);
        int result = scheduler.schedule(hostJob);
        // Only a successful schedule replaces the record; for a new job old is null and
        // remove(null) changes nothing. The file is saved either way, keeping the advanced nextId.
        if (result == JobScheduler.RESULT_SUCCESS) {
            records.remove(old);
            records.add(new JobRecord(hostId, userId, pkg, job));
        }
        persister.save();
        return result;
    }

    @Override
    public synchronized List<JobInfo> getAllPendingJobs(int userId, String pkg) {
        List<JobInfo> result = new ArrayList<>();
        // Jobs the host has already finished or dropped are not pending, so their records don't
        // show even while still in the list; each match yields the clone's own JobInfo with its
        // own id.
        for (JobInfo hostJob : scheduler.getAllPendingJobs()) {
            for (JobRecord r : records) {
                if (r.hostId == hostJob.getId() && r.isOf(userId, pkg)) {
                    result.add(r.job);
                }
            }
        }
        return result;
    }

    @Override
    public synchronized void cancelAll(int userId, String pkg) {
        // Removal goes through the iterator so the list can shrink during the walk without a
        // ConcurrentModificationException.
        Iterator<JobRecord> it = records.iterator();
        while (it.hasNext()) {
            JobRecord r = it.next();
            if (r.isOf(userId, pkg)) {
                scheduler.cancel(r.hostId);
                it.remove();
            }
        }
        persister.save();
    }

    @Override
    public synchronized void cancelJob(int userId, String pkg, int jobId) {
        // An unknown job id does nothing and saves nothing.
        JobRecord r = find(userId, pkg, jobId);
        if (r != null) {
            scheduler.cancel(r.hostId);
            records.remove(r);
            persister.save();
        }
    }
}
