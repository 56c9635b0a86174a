/*
 * Checks that a job scheduled by a clone lands on the host's own JobScheduler, pointing at
 * JobProxyService. JobSchedulerClient lists it back with the clone's id and service, but only
 * while that clone is bound. AppRuntime.bind sets which clone package the calling process counts
 * as. The test switches it midway, and tearDown binds null so later tests start unbound.
 */
package com.garritix.main.li.server.robservice.job;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;

import com.garritix.main.core.client.AppRuntime;
import com.garritix.main.li.client.system.JobSchedulerClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * A clone's job through JobSchedulerClient, as the clone's process schedules it.
 */
@RunWith(RobolectricTestRunner.class)
public class JobSchedulerServiceTest {

    @After
    public void tearDown() {
        AppRuntime.get().bind(null, 0);
    }

    @Test
    public void aClonesJobRunsOnTheHostsSchedulerAndIsListedForThatCloneOnly() {
        Application app = RuntimeEnvironment.getApplication();
        AppRuntime.get().bind("com.example.chat", 0);
        ComponentName cloneService = new ComponentName("com.example.chat", "com.example.chat.SyncJob");

        // A JobInfo needs at least one constraint to build. The one-minute latency also keeps the
        // job pending for the listings below.
        int result = JobSchedulerClient.getInstance().schedule(new JobInfo.Builder(3, cloneService).setMinimumLatency(60000).build());

        assertEquals(JobScheduler.RESULT_SUCCESS, result);
        List<JobInfo> hostJobs = app.getSystemService(JobScheduler.class).getAllPendingJobs();
        assertEquals(1, hostJobs.size());
        // The host scheduler sees the proxy service, not the clone's SyncJob.
        assertEquals(new ComponentName(app, JobProxyService.class), hostJobs.get(0).getService());
        List<JobInfo> listed = JobSchedulerClient.getInstance().getAllPendingJobs();
        assertEquals(1, listed.size());
        assertEquals(3, listed.get(0).getId());
        // The client maps the job back to the clone's own id 3 and component.
        assertEquals(cloneService, listed.get(0).getService());

        AppRuntime.get().bind("com.example.mail", 0);
        // Bound as another clone, the same pending job is not listed.
        assertEquals(0, JobSchedulerClient.getInstance().getAllPendingJobs().size());
    }
}
