package com.welsalin.jbp.task;

import android.Manifest;
import android.content.Context;

import com.qmsw.stub.BackendEndpoint;
import com.qmsw.stub.StubServer;
import com.welsalin.jbp.Backend;
import com.welsalin.jbp.application.MainApplication;
import com.welsalin.jbp.util.PrefsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LetoManagerTest {

    @Test
    public void launchedGameStartsItsRewardSessionAndVideoAdsArePaid() throws Exception {
        StubServer server = Backend.server();
        String userId = Backend.signIn("wx-leto");
        Context context = MainApplication.getContext();
        LetoManager leto = LetoManager.getInstance();

        // The engine starts only with phone state and storage granted.
        leto.initSdk();
        assertFalse(leto.isInitialized());
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        leto.initSdk();
        assertTrue(leto.isInitialized());
        leto.registerLifecycleListener();
        leto.registerRewardListener();

        PrefsStore.saveMiniGame(context, "{\"gameName\":\"消消乐\",\"gameId\":\"1001\"}");
        leto.jumpMiniGame(context, "1001");
        assertNotNull(leto.session);
        assertTrue(leto.getRecentAppsJson().contains("\"id\":\"1001\""));

        leto.reportAdReward("1001", "video");
        assertEquals("恭喜获得20金币", Backend.rewardToast());
        List<BackendEndpoint.Reward> rewards = server.backend().rewards();
        BackendEndpoint.Reward paid = rewards.get(rewards.size() - 1);
        assertEquals(userId, paid.userId);
        assertEquals("gameVideo", paid.kind);

        new LetoLifecycleListener(leto).onLetoAppExit(null, "1001");
        assertNull(leto.session);
    }
}
