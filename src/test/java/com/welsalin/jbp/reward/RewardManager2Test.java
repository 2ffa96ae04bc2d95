package com.welsalin.jbp.reward;

import com.qmsw.stub.BackendEndpoint;
import com.qmsw.stub.StubServer;
import com.welsalin.jbp.Backend;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RewardManager2Test {
    private final RewardManager2 manager = new RewardManager2();

    @After
    public void tearDown() {
        manager.stopTimer();
    }

    @Test
    public void readingABookIsPaidWithTheBookNameFromProgress() throws Exception {
        StubServer server = Backend.server();
        String userId = Backend.signIn("wx-reader");
        manager.loadRules("book-42");
        Backend.await(() -> manager.rewardData != null);
        assertEquals(202, manager.taskId);

        // Before the reader reports progress there is no book name: the backend refuses and the
        // rule stays due.
        manager.reportDueRule(61_000);
        Backend.await(() -> !manager.reporting);
        assertEquals(0, manager.rewardData.getRules().get(0).getReported());

        manager.updateProgress("三体");
        manager.reportDueRule(61_000);
        Backend.await(() -> manager.rewardData.getRules().get(0).getReported() == 1);
        List<BackendEndpoint.Reward> rewards = server.backend().rewards();
        BackendEndpoint.Reward paid = rewards.get(rewards.size() - 1);
        assertEquals(userId, paid.userId);
        assertEquals("book-42", paid.subject);
        assertEquals("三体", paid.name);
        assertEquals(201, paid.ruleId);
        assertEquals("恭喜获得20金币", Backend.rewardToast());
    }
}
