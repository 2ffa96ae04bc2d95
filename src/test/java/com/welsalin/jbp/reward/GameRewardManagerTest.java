/*
 * Starts GameRewardManager with game JSON that has a gameId but no gameName, waits for its rules,
 * then sends a tick past the first rule. The test expects no report and no rule marked reported;
 * the timer is stopped after each test.
 */
package com.welsalin.jbp.reward;

import com.welsalin.jbp.Backend;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
    public void aGameStoredWithoutItsNameIsNotReported() throws Exception {
        Backend.server();
        Backend.signIn("wx-gamer2");
        manager.start("{\"gameId\":\"1001\"}", "1001");
        Backend.await(() -> manager.rulesData != null);

        manager.onTimeTick(61_000);
        // Both checks together show no request was made for the due rule.
        assertFalse(manager.reporting);
        assertEquals(0, manager.rulesData.getRules().get(0).getReported());
    }
}
