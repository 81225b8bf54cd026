/*
 * Checks that ThreadPoolProxy runs submitted work and that remove keeps a task still waiting in
 * the queue from running.
 */
package com.dramerix.store.thread;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class ThreadPoolProxyTest {
    @Test
    public void runsSubmittedWorkAndDropsRemovedQueuedWork() throws Exception {
        // The test relies on the blocker keeping queued from starting before remove is called.
        ThreadPoolProxy pool = new ThreadPoolProxy(1, 1);
        CountDownLatch release = new CountDownLatch(1);
        Future<?> blocker = pool.submit(() -> {
            try {
                release.await();
            } catch (InterruptedException ignored) {
            }
        });
        AtomicBoolean ran = new AtomicBoolean();
        Runnable queued = () -> ran.set(true);
        pool.execute(queued);
        pool.remove(queued);
        release.countDown();
        blocker.get(5, TimeUnit.SECONDS);
        assertTrue(blocker.isDone());
        CountDownLatch last = new CountDownLatch(1);
        // Once this later task has run, queued would also have run had it stayed queued, so the
        // final assertFalse shows the removal took effect.
        pool.execute(last::countDown);
        assertTrue(last.await(5, TimeUnit.SECONDS));
        assertFalse(ran.get());
    }
}
