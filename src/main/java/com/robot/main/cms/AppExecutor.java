package com.robot.main.cms;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's one executor: post, postDelayed, runOnMain and runOnMainThread queue work on the main
 * looper (never run it in the caller's call); execute, runOnWorker and runInBackground hand it to
 * background threads.
 */
public class AppExecutor {

    private static final AppExecutor instance = new AppExecutor();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService worker = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "AppExecutor-worker");
        thread.setDaemon(true);
        return thread;
    });

    public static AppExecutor getInstance() {
        return instance;
    }

    public void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public void postDelayed(Runnable runnable, long delayMillis) {
        mainHandler.postDelayed(runnable, delayMillis);
    }

    public void runOnMain(Runnable runnable) {
        post(runnable);
    }

    public void runOnMainThread(Runnable runnable) {
        post(runnable);
    }

    public void execute(Runnable runnable) {
        worker.execute(runnable);
    }

    public void runOnWorker(Runnable runnable) {
        execute(runnable);
    }

    public void runInBackground(Runnable runnable) {
        execute(runnable);
    }
}
