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
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class GameRewardManagerTest {
    private final GameRewardManager manager = new GameRewardManager();

    @After
    public void tearDown() {
        manager.stopTimer();
    }

    @Test
    public void playTimeIsPaidPerGameRuleWithTheGameName() throws Exception {
        StubServer server = Backend.server();
        String userId = Backend.signIn("wx-gamer");
        manager.start("{\"gameName\":\"消消乐\",\"gameId\":\"1001\"}", "1001");
        Backend.await(() -> manager.rulesData != null);

        manager.onTimeTick(61_000);
        Backend.await(() -> manager.rulesData.getRules().get(0).getReported() == 1);
        List<BackendEndpoint.Reward> rewards = server.backend().rewards();
        BackendEndpoint.Reward paid = rewards.get(rewards.size() - 1);
        assertEquals(userId, paid.userId);
        assertEquals("game", paid.kind);
        assertEquals("1001", paid.subject);
        assertEquals("消消乐", paid.name);
        assertEquals(301, paid.ruleId);
        assertEquals("恭喜获得30金币", Backend.rewardToast());
        assertFalse(manager.allRulesReported());
    }

    @Test
    public void aGameStoredWithoutItsNameIsNotReported() throws Exception {
        Backend.server();
        Backend.signIn("wx-gamer2");
        manager.start("{\"gameId\":\"1001\"}", "1001");
        Backend.await(() -> manager.rulesData != null);

        manager.onTimeTick(61_000);
        assertFalse(manager.reporting);
        assertEquals(0, manager.rulesData.getRules().get(0).getReported());
    }
}
