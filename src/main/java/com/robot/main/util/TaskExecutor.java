package com.robot.main.util;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * A fixed set of worker threads taking tasks in order from one queue. submit waits while the queue
 * is full. Workers start with the first task.
 */
public class TaskExecutor {

    public abstract static class Task {
        /** Runs on the worker that took it. */
        public abstract void execute(Worker worker);
    }

    public class Worker extends Thread {

        Worker(int index) {
            super("TaskExecutor-" + index);
            setDaemon(true);
        }

        @Override
        public void run() {
            while (true) {
                try {
                    queue.take().execute(this);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    private final BlockingQueue<Task> queue;
    private final int workerCount;
    private boolean started;

    /** capacity: tasks that may wait; workerCount: threads that run them. */
    public TaskExecutor(int capacity, int workerCount) {
        queue = new LinkedBlockingQueue<>(capacity);
        this.workerCount = workerCount;
    }

    public void submit(Task task) {
        synchronized (this) {
            if (!started) {
                started = true;
                for (int i = 0; i < workerCount; i++) {
                    new Worker(i).start();
                }
            }
        }
        try {
            queue.put(task);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
