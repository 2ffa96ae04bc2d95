/*
 * Tests the RewardManager timer through CountingManager, which counts every tick that reaches
 * onTimeTick. The stub server is started before each test and any timer is stopped after. One test
 * feeds RewardRulesCallback its responses directly; the other fetches real rules, then pauses and
 * resumes the timer.
 */
package com.welsalin.jbp.reward;

import com.welsalin.jbp.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class RewardManagerTest {
    private RewardManager manager;

    @Before
    public void setUp() throws Exception {
        Backend.server();
    }

    @After
    public void tearDown() {
        if (manager != null) {
            manager.stopTimer();
        }
    }

    @Test
    public void refusedOrEmptyRulesStartNoTimer() throws Exception {
        manager = new CountingManager();
        // A status 0 answer is refused and leaves rulesData null.
        new RewardRulesCallback(manager).onSuccess("{\"status\":0,\"msg\":\"请先登录\"}", "");
        assertNull(manager.rulesData);
        new RewardRulesCallback(manager).onSuccess("{\"status\":1,\"data\":{\"rules\":[]}}", "");
        // 1.5 s gives a running timer time to tick, so zero ticks shows none was started for empty
        // rules.
        Thread.sleep(1500);
        assertEquals(0, ((CountingManager) manager).ticks.get());
    }

    @Test
    public void readingTimeCountsOnlyWhileResumed() throws Exception {
        Backend.signIn("wx-pause");
        CountingManager counting = new CountingManager();
        manager = counting;
        manager.start("newsId=n-9");
        Backend.await(() -> manager.rulesData != null);
        // Paused as soon as rules arrive; the sleep then checks that no tick gets through.
        manager.pauseTimer();
        Thread.sleep(1500);
        assertEquals(0, counting.ticks.get());

        manager.resumeTimer();
        // After resuming, the test only needs one tick to arrive.
        Backend.await(() -> counting.ticks.get() > 0);
    }

    /** Counts the timer's ticks that reach the manager. */
    static class CountingManager extends RewardManager {
        final AtomicInteger ticks = new AtomicInteger();

        @Override
        void onTimeTick(long millis) {
            ticks.incrementAndGet();
            super.onTimeTick(millis);
        }
    }
}
