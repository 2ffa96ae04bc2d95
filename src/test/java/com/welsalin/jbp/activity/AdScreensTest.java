/*
 * Robolectric tests of the reward video and splash ad screens, as driven by the web page. setUp
 * opens MainActivity on a page of the test server, takes the JavaScript bridge its WebView
 * registered, clears the activity starts so far and runs initTT. watchVideo calls the bridge and
 * advances the looper until the video screen finishes. mainStarts drains the started-activity
 * queue, counting MainActivity starts. Rewards are read through Backend.rewardToast.
 */
package com.welsalin.jbp.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Message;
import android.webkit.WebView;
import android.widget.TextView;

import com.qmsw.app.R;
import com.qmsw.stub.AppStart;
import com.welsalin.jbp.Backend;
import com.welsalin.jbp.application.MainApplication;
import com.welsalin.jbp.fragment.WebFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The reward video the page opens and the splash ad the page's config asks for. */
@RunWith(RobolectricTestRunner.class)
public class AdScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The bridge object registered under jbpJsCall; tests call it as the page's script would.
     */
    private WebFragment.JsBridge page;

    @Before
    public void setUp() throws Exception {
        // Backend.server() also resets the cached singletons before the app starts.
        Activity main = AppStart.open(new Intent(app, MainActivity.class).putExtra("url", Backend.server().baseUrl() + "/page/1"));
        page = (WebFragment.JsBridge) shadowOf((WebView) main.findViewById(R.id.webview)).getJavascriptInterface("jbpJsCall");
        // Cleared so that later counts see only the starts the test causes.
        shadowOf(app).clearNextStartedActivities();
        ((MainApplication) app).initTT();
    }

    /** The page opens the reward video; its screen runs as time goes by until it closes. */
    private Activity watchVideo() throws Exception {
        page.showTTRewardVideo();
        Activity screen = AppStart.open(shadowOf(app).getNextStartedActivity());
        // Steps the looper 10 ms at a time with short sleeps so background replies can arrive, for
        // at most 10 s.
        for (long end = System.currentTimeMillis() + 10_000; !screen.isFinishing() && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
        assertTrue(screen.isFinishing());
        return screen;
    }

    private int mainStarts() {
        int count = 0;
        // Each call removes one intent, so counting also empties the queue before the next check.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            count += MainActivity.class.getName().equals(i.getComponent().getClassName()) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void rewardVideoPlaysWithItsRewardToastUntilTheDailyLimit() throws Exception {
        Backend.signIn("wx-video");
        // The task answers status 0 for the first video and 8 for the next four.
        for (int i = 0; i < 5; i++) {
            watchVideo();
            // Each of the five rewarded videos ends in the same 50-coin toast.
            assertEquals("恭喜您获得50金币", Backend.rewardToast());
        }
        watchVideo();
        // The sixth video gets the error toast, and no AwardService start follows.
        assertEquals("亲，系统出现问题，请稍后再试！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void rewardVideoTellsAFailedRequestOrAdError() throws Exception {
        String server = System.getProperty("jbp.server");
        // Points the server property at an address where nothing answers. The finally block
        // restores it, so later tests reach the server.
        System.setProperty("jbp.server", "http://127.0.0.1:1");
        try {
            watchVideo();
        } finally {
            System.setProperty("jbp.server", server);
        }
        assertEquals("亲，请求数据失败，请检查一下网络！", ShadowToast.getTextOfLatestToast());

        RewardVideoActivity screen = (RewardVideoActivity) AppStart.open(new Intent(app, RewardVideoActivity.class));
        // A load error passed to the listener is toasted with its message and leaves the screen
        // open.
        new RewardVideoLoadListener(screen).onError(40001, "广告加载失败");
        assertEquals("广告加载失败", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void splashAdTheConfigAsksForOpensMainOnce() throws Exception {
        // Turns the splash ad on through the page's config.
        page.setConfig("{\"adSplashShow\":true}");
        // The ad shows a second after the splash; skipped, or over after 3 s, it opens main once.
        for (boolean skip : new boolean[] {true, false}) {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // After 1 s, the ad's skip view is the first child of the splash container.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            TextView ad = (TextView) splash.splashContainer.getChildAt(0);
            assertEquals("跳过", ad.getText().toString());
            if (skip) {
                ad.performClick();
            }
            // Another 5 s covers the 3 s ad, and main must still have started only once.
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
            assertEquals(1, mainStarts());
            assertTrue(splash.isFinishing());
        }
        // An ad error opens main and the 3 s fallback after it does not; the fallback alone does.
        SplashActivity failed = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The ad error opens main first; the later fallback message 1 must not open it again.
        new SplashLoadListener(failed).onError(40000, "无广告");
        failed.handleMsg(Message.obtain(failed.handler, 1));
        assertEquals(1, mainStarts());
        SplashActivity silent = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // With no ad event, message 1 alone opens main exactly once.
        silent.handleMsg(Message.obtain(silent.handler, 1));
        assertEquals(1, mainStarts());
    }
}
