package com.robot.main.cms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppExecutorTest {

    @Test
    public void mainThreadNamesQueueOnTheMainLooper() {
        AtomicReference<Thread> ran = new AtomicReference<>();
        AppExecutor.getInstance().post(() -> ran.set(Thread.currentThread()));
        assertEquals(null, ran.get()); // queued, not run in the caller's call
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(Looper.getMainLooper().getThread(), ran.get());

        boolean[] delayed = new boolean[1];
        AppExecutor.getInstance().postDelayed(() -> delayed[0] = true, 5000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4999));
        assertFalse(delayed[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertTrue(delayed[0]);
    }

    @Test
    public void workerNamesRunOffTheMainThread() throws Exception {
        CompletableFuture<Thread> ran = new CompletableFuture<>();
        AppExecutor.getInstance().runOnWorker(() -> ran.complete(Thread.currentThread()));
        assertNotSame(Looper.getMainLooper().getThread(), ran.get(5, TimeUnit.SECONDS));
    }
}
