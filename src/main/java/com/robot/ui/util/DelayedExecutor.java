package com.robot.ui.util;

import com.robot.main.cms.AppExecutor;

/**
 * Runs work later on the main looper: every name queues the runnable there through AppExecutor
 * (postDelayed after the delay), so callers may touch views from it.
 */
public class DelayedExecutor {

    private static final DelayedExecutor instance = new DelayedExecutor();

    public static DelayedExecutor getInstance() {
        return instance;
    }

    public void post(Runnable runnable) {
        AppExecutor.getInstance().post(runnable);
    }

    public void postDelayed(Runnable runnable, long delayMillis) {
        AppExecutor.getInstance().postDelayed(runnable, delayMillis);
    }

    public void execute(Runnable runnable) {
        post(runnable);
    }

    public void runDelayed(Runnable runnable) {
        post(runnable);
    }
}
