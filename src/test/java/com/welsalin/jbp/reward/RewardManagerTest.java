package com.welsalin.jbp.reward;

import com.qmsw.stub.BackendEndpoint;
import com.qmsw.stub.StubServer;
import com.welsalin.jbp.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RewardManagerTest {
    private StubServer server;
    private RewardManager manager;

    @Before
    public void setUp() throws Exception {
        server = Backend.server();
    }

    @After
    public void tearDown() {
        if (manager != null) {
            manager.stopTimer();
        }
    }

    private List<BackendEndpoint.Reward> rewardsOf(String userId) {
        List<BackendEndpoint.Reward> list = server.backend().rewards();
        list.removeIf(r -> !r.userId.equals(userId));
        return list;
    }

    @Test
    public void readingNewsPaysEachDueRuleOnceWithRewardToast() throws Exception {
        String userId = Backend.signIn("wx-news");
        manager = new RewardManager();
        manager.start("newsId=n-7&category=tech");
        Backend.await(() -> manager.rulesData != null);
        assertEquals("n-7", manager.rulesData.getDetailId());

        // 65 s read: both rules are due, but one report per tick and none while one is in flight.
        manager.onTimeTick(65_000);
        manager.onTimeTick(65_000);
        Backend.await(() -> !manager.reporting);
        assertEquals(1, rewardsOf(userId).size());
        assertEquals(101, rewardsOf(userId).get(0).ruleId);
        assertEquals("n-7", rewardsOf(userId).get(0).subject);
        assertEquals("恭喜获得10金币", Backend.rewardToast());

        manager.onTimeTick(70_000);
        Backend.await(() -> manager.allRulesReported());
        assertEquals(2, rewardsOf(userId).size());

        // Opening the same news again: the backend marks both rules as paid.
        manager.start("newsId=n-7");
        Backend.await(() -> manager.rulesData != null);
        assertTrue(manager.allRulesReported());
    }

    @Test
    public void refusedOrEmptyRulesStartNoTimer() throws Exception {
        manager = new CountingManager();
        new RewardRulesCallback(manager).onSuccess("{\"status\":0,\"msg\":\"请先登录\"}", "");
        assertNull(manager.rulesData);
        new RewardRulesCallback(manager).onSuccess("{\"status\":1,\"data\":{\"rules\":[]}}", "");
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
        manager.pauseTimer();
        Thread.sleep(1500);
        assertEquals(0, counting.ticks.get());

        manager.resumeTimer();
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
