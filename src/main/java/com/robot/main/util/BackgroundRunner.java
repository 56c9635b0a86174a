/*
 * Runs Runnables off the calling thread by wrapping each in a RunnableTask and submitting it to
 * one shared static TaskExecutor.
 */
package com.robot.main.util;

/**
 * simple wrapper for running in background
 *
 */
public class BackgroundRunner {

    public static class RunnableTask extends TaskExecutor.Task {

        Runnable runnable = null;
        RunnableTask(Runnable runnable) {
            this.runnable = runnable;
        }
        @Override
        public void execute(TaskExecutor.Worker worker) {
            // Exceptions (not Errors) from the runnable are printed and swallowed, so one failing
            // job does not propagate into the worker.
            try {
                runnable.run();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
    static TaskExecutor executor = new TaskExecutor(20, 3) ;

    /**
     * execute a runnable task in background
     * @param runnable
     */
    public static void execute(Runnable runnable) {
        executor.submit(new RunnableTask(runnable));
    }
}
