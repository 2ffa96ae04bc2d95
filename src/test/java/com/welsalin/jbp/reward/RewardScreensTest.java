/*
 * Opens the main page, calls its JsBridge to start the news, novel reader and game screens, and
 * checks the rewards the stub backend records. The page helper returns the bridge, and started
 * takes the next intent from the application shadow, then creates and resumes that screen. The
 * field helper reads private state by reflection; timerState and paid build on it and on the
 * backend's reward list. Ticks and reports are called directly with elapsed milliseconds instead
 * of waiting real time.
 */
package com.welsalin.jbp.reward;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.Toast;

import com.netease.jsbridge.BridgeWebView;
import com.qmsw.app.R;
import com.qmsw.stub.AppStart;
import com.qmsw.stub.BackendEndpoint;
import com.qmsw.stub.StubServer;
import com.vallavan.lib.leto.Leto;
import com.vallavan.lib.leto.listener.ILetoAdRewardListener;
import com.vallavan.lib.leto.listener.ILetoLifecycleListener;
import com.welsalin.jbp.Backend;
import com.welsalin.jbp.activity.MainActivity;
import com.welsalin.jbp.activity.NewsActivity;
import com.welsalin.jbp.activity.ReaderActivity;
import com.welsalin.jbp.fragment.WebFragment;
import com.welsalin.jbp.task.LetoManager;
import com.welsalin.jbp.util.PrefsStore;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.Jwts;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** News, novel and game rewards, each opened by the main page's bridge call. */
@RunWith(RobolectricTestRunner.class)
public class RewardScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.server();
    }

    private WebFragment.JsBridge page() throws Exception {
        Activity main = AppStart.open(new Intent(app, MainActivity.class).putExtra("url", server.baseUrl() + "/page/1"));
        return (WebFragment.JsBridge) shadowOf((WebView) main.findViewById(R.id.webview)).getJavascriptInterface("jbpJsCall");
    }

    /** The screen the page's call started, created and resumed. */
    private <T extends Activity> ActivityController<T> started(Class<T> type) {
        // Read from the application shadow, so intents started by any activity count; the class is
        // checked before the screen is built.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup runs create, start and resume, and the looper is then drained so posted work has
        // run.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** A field the screens and engines keep to themselves. */
    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself, so the field must be declared
        // on the owner's exact class, not a superclass.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(owner);
    }

    /** 1 while the reward timer counts, 2 while it is paused. */
    private static int timerState(Object manager) throws Exception {
        // Reads the manager's timer, then its state, so it fails if the timer has already been
        // cleared.
        return field(field(manager, "timer"), "state");
    }

    private List<String> paid(String userId) {
        List<String> list = new ArrayList<>();
        for (BackendEndpoint.Reward r : server.backend().rewards()) {
            if (r.userId.equals(userId)) {
                // One line per reward, for example "news n-7 null 101": news carries no name.
                list.add(r.kind + " " + r.subject + " " + r.name + " " + r.ruleId);
            }
        }
        return list;
    }

    @Test
    public void newsIsPaidPerDueRuleWhileItsScreenRuns() throws Exception {
        String userId = Backend.signIn("wx-news");
        WebFragment.JsBridge page = page();
        page.openBrowserDetail("newsId=n-8", server.baseUrl() + "/page/1");
        // This intent is consumed here, so the next started call sees the news screen.
        assertEquals("newsId=n-8", shadowOf(app).getNextStartedActivity().getBundleExtra("ex_args").getString("ex_data"));
        page.openNewsDetail(server.baseUrl() + "/page/1", "newsId=n-7&category=tech");
        ActivityController<NewsActivity> screen = started(NewsActivity.class);
        RewardManager manager = field(screen.get().getSupportFragmentManager().findFragmentByTag("tag_news"), "rewardManager");
        Backend.await(() -> manager.rulesData != null);
        // The detail id is the newsId value from "newsId=n-7&category=tech".
        assertEquals("n-7", manager.rulesData.getDetailId());

        screen.pause();
        assertEquals(2, timerState(manager));
        screen.resume();
        assertEquals(1, timerState(manager));

        // 65 s read: both rules are due, but one report per tick and none while one is in flight.
        manager.onTimeTick(65_000);
        // The second tick comes while the first report is still in flight, so only rule 101 is
        // paid.
        manager.onTimeTick(65_000);
        Backend.await(() -> !manager.reporting);
        assertEquals("[news n-7 null 101]", paid(userId).toString());
        assertEquals("恭喜获得10金币", Backend.rewardToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        // Once the first report is done, a later tick pays the remaining rule.
        manager.onTimeTick(70_000);
        Backend.await(manager::allRulesReported);
        assertEquals(2, paid(userId).size());

        screen.pause().stop().destroy();
        // Destroying the screen clears the manager's timer.
        assertNull(field(manager, "timer"));
    }

    @Test
    public void novelReaderSignsInTheUserAndPaysPerBook() throws Exception {
        String userId = Backend.signIn("wx-reader");
        String home = server.baseUrl() + "/reader/home";
        page().openNeteaseNovel("{\"url\":\"" + home + "\"}");
        ActivityController<ReaderActivity> screen = started(ReaderActivity.class);
        ReaderActivity reader = screen.get();
        WebView view = reader.findViewById(R.id.readwebView);
        String loaded = shadowOf(view).getLastLoadedUrl();
        // The loaded URL is the home URL, the channel key and a signed sdkAuth token.
        assertTrue(loaded, loaded.startsWith(home + "?_tdchannel=YOUR_APP_KEY&sdkAuth="));
        // The secret is Base64-encoded because jjwt's String signing key is read as Base64; the
        // token's uid is "mlb_" plus the user id.
        Claims token = Jwts.parser().setSigningKey(Base64.encodeToString("YOUR_APP_SECRET".getBytes(), Base64.DEFAULT))
                .parseClaimsJws(loaded.substring(loaded.indexOf("sdkAuth=") + 8)).getBody();
        assertEquals("YOUR_APP_KEY", token.get("appKey"));
        assertEquals("mlb_" + userId, token.get("uid"));

        // The page switches to night mode: kept, and the title bar turns dark.
        BridgeWebView.NativeSide reading = (BridgeWebView.NativeSide) shadowOf(view).getJavascriptInterface(BridgeWebView.NATIVE_INTERFACE);
        // Sent through the bridge's native interface as the page would send it, with its callback
        // id.
        reading.send("notifyThemeChanged", "{\"isNightMode\":true}", "cb_1");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PrefsStore.isReaderTheme(app));
        assertEquals(Color.BLACK, ((ColorDrawable) reader.findViewById(R.id.titlebar_panel).getBackground()).getColor());

        // Opening a book loads its rules and hands the kept theme to the page.
        String book = "b1c2d3e4f5a6b7c8d9e0f1a2";
        // Navigating to /reader/book/<id> starts a ReaderRewardManager on the reader.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, server.baseUrl() + "/reader/book/" + book + "?from=shelf");
        ReaderRewardManager manager = field(reader, "rewardManager");
        Backend.await(() -> manager.rewardData != null);
        assertEquals(202, manager.taskId);
        String js = shadowOf(view).getLastEvaluatedJavascript();
        // The kept night mode reaches the page as escaped JSON inside the evaluated setTheme call.
        assertTrue(js, js.contains("\"setTheme\"") && js.contains("isNightMode\\\":true"));

        // Until the page reports progress there is no book name, which the backend refuses.
        manager.reportDueRule(61_000);
        Backend.await(() -> !manager.reporting);
        assertEquals(0, manager.rewardData.getRules().get(0).getReported());
        reading.send("notifyCurrentBookProgress", "{\"bookId\":\"" + book + "\",\"bookName\":\"三体\",\"progress\":0.1}", "cb_2");
        shadowOf(Looper.getMainLooper()).idle();
        // Once progress has given a book name, the same report succeeds.
        manager.reportDueRule(61_000);
        Backend.await(() -> manager.rewardData.getRules().get(0).getReported() == 1);
        assertEquals("[book " + book + " 三体 201]", paid(userId).toString());
        assertEquals("恭喜获得20金币", Backend.rewardToast());

        // Leaving the book stops its reward.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, server.baseUrl() + "/reader/shelf");
        assertNull(field(reader, "rewardManager"));
        assertNull(field(manager, "timer"));
        screen.pause().stop().destroy();
    }

    @Test
    public void novelReaderSendsAUserWithoutAccountHomeToLogIn() throws Exception {
        String home = server.baseUrl() + "/reader/home";
        page().openNeteaseNovel("{\"url\":\"" + home + "\"}");
        ReaderActivity reader = started(ReaderActivity.class).get();
        WebView view = reader.findViewById(R.id.readwebView);
        // Without a signed-in user, no sdkAuth token is added to the URL.
        assertEquals(home + "?_tdchannel=YOUR_APP_KEY", shadowOf(view).getLastLoadedUrl());

        ((BridgeWebView.NativeSide) shadowOf(view).getJavascriptInterface(BridgeWebView.NATIVE_INTERFACE))
                .send("wmAuthorize", "{\"from\":\"shelf\"}", "cb_1");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请回到首页登录，再阅读", ShadowToast.getTextOfLatestToast());
        assertTrue(reader.isFinishing());
    }

    @Test
    public void gamePaysPlayTimeWhileRunningAndItsVideoAds() throws Exception {
        String userId = Backend.signIn("wx-gamer");
        String account = "{\"userId\":\"" + userId + "\",\"name\":\"用户" + userId + "\"}";
        String game = "{\"gameName\":\"消消乐\",\"gameId\":\"1001\"}";
        WebFragment.JsBridge page = page();

        // The engine starts only with phone state and storage granted; before that no game opens.
        page.synchronizeUserInfo(account);
        page.openGame(game, "1001");
        // Without both permissions no game opens, so there are no recent games.
        assertNull(page.getRecentGames());

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // User info is synchronized again after the grant before the game is opened.
        page.synchronizeUserInfo(account);
        page.openGame(game, "1001");
        assertTrue(page.getRecentGames().contains("\"id\":\"1001\""));
        // The running game's reward manager is held by the LetoManager singleton.
        GameRewardManager session = field(LetoManager.getInstance(), "session");
        Backend.await(() -> session.rulesData != null);

        // The engine tells the app when the game pauses and resumes.
        List<ILetoLifecycleListener> engine = field(Leto.getInstance(), "lifecycleListeners");
        // Calls the engine's lifecycle listeners directly to pause and resume the game.
        engine.forEach(l -> l.onLetoAppPaused(null, "1001"));
        assertEquals(2, timerState(session));
        engine.forEach(l -> l.onLetoAppResumed(null, "1001"));
        assertEquals(1, timerState(session));

        // A 61,000 ms tick pays rule 301 for the game, under its id and name.
        session.onTimeTick(61_000);
        Backend.await(() -> session.rulesData.getRules().get(0).getReported() == 1);
        assertEquals("[game 1001 消消乐 301]", paid(userId).toString());
        assertEquals("恭喜获得30金币", Backend.rewardToast());

        ILetoAdRewardListener ads = field(Leto.getInstance(), "adRewardListener");
        // A finished video ad pays a gameVideo reward with rule id -1.
        ads.onVideoAdComplete("video", "ad-1");
        assertEquals("恭喜获得20金币", Backend.rewardToast());
        assertEquals("gameVideo 1001 null -1", paid(userId).get(1));

        // Exiting the game clears the session and its timer.
        engine.forEach(l -> l.onLetoAppExit(null, "1001"));
        assertNull(field(LetoManager.getInstance(), "session"));
        assertNull(field(session, "timer"));
    }
}
