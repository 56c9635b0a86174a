package com.garritix.main.li.server.robservice.job;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.PersistableBundle;

import com.garritix.main.li.server.robservice.am.RobServiceManager;

/**
 * The host's JobService that runs the clones' jobs (JobSchedulerService schedules them here).
 * The stand-in clone runtime runs no clone code: a job wakes the clone's process (marks it
 * running, as the pending-intent stubs do) and is done.
 */
public class JobProxyService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        PersistableBundle extras = params.getExtras();
        String pkg = extras.getString(JobSchedulerService.EXTRA_PACKAGE);
        int userId = extras.getInt(JobSchedulerService.EXTRA_USER);
        if (pkg != null) {
            int slot = RobServiceManager.get().selectSlot(pkg, userId);
            if (slot >= 0) {
                RobServiceManager.get().attach(slot, pkg, userId, this);
            }
        }
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }

    @Override
    public void onDestroy() {
        RobServiceManager.get().detach(this);
        super.onDestroy();
    }
}
