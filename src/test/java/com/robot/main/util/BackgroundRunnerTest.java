package com.robot.main.util;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class BackgroundRunnerTest {

    @Test
    public void aFailingRunnableLeavesTheWorkersRunningTheNextOnes() throws Exception {
        CountDownLatch done = new CountDownLatch(4);
        for (int i = 0; i < 4; i++) {
            BackgroundRunner.execute(() -> {
                done.countDown();
                throw new IllegalStateException("fails after counting");
            });
        }
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }
}
