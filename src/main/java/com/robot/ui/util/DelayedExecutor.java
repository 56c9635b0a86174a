package com.robot.ui.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work later on the main looper: every name queues the runnable there (postDelayed after the
 * delay), so callers may touch views from it.
 */
public class DelayedExecutor {

    private static final DelayedExecutor instance = new DelayedExecutor();

    private final Handler handler = new Handler(Looper.getMainLooper());

    public static DelayedExecutor getInstance() {
        return instance;
    }

    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    public void postDelayed(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }

    public void execute(Runnable runnable) {
        post(runnable);
    }

    public void runDelayed(Runnable runnable) {
        post(runnable);
    }
}
