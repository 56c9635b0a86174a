package com.robot.main.util;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Waits on work of other threads (installs, loaders, okhttp, the local server) that answers on the main looper. */
public final class Waits {
    private Waits() {
    }

    /** Runs the main looper, its clock moved on clockMillis each 10 ms, until the condition holds (about 10 s at most). */
    public static void waitFor(BooleanSupplier condition, long clockMillis) {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(clockMillis));
        }
        assertTrue(condition.getAsBoolean());
    }
}
