/*
 * Static helpers shared by the app's Robolectric tests. server starts one HTTP server for the
 * whole JVM and clears cached singletons between tests. await runs main-looper work until a
 * condition holds, signIn logs in through GameApi and saves the account, and rewardToast runs the
 * next AwardService start and reads its toast. Tests call server in their setup before the app is
 * opened, so singletons left over from an earlier test's application are dropped before new ones
 * are built.
 */
package com.welsalin.jbp;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import com.qmsw.app.R;
import com.qmsw.stub.StubServer;
import com.vallavan.lib.leto.Leto;
import com.welsalin.jbp.application.MainApplication;
import com.welsalin.jbp.net.GameApi;
import com.welsalin.jbp.net.ResultCallback;
import com.welsalin.jbp.service.AwardService;
import com.welsalin.jbp.social.SocialPlatform;
import com.welsalin.jbp.task.CpaManager;
import com.welsalin.jbp.task.LetoManager;
import com.welsalin.jbp.task.NotificationHelper;
import com.welsalin.jbp.task.AppTaskManager;
import com.welsalin.jbp.task.ToastHelper;
import com.welsalin.jbp.task.UpdateManager;
import com.welsalin.jbp.util.PrefsStore;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test helper: the stand-in server for the whole run, waits, and a signed-in user. */
public final class Backend {
    /**
     * Kept across tests in the same JVM; the synchronized accessor starts it only once.
     */
    private static StubServer server;

    /** Starts the server once and forgets the singletons that hold an earlier test's context. */
    public static synchronized StubServer server() throws Exception {
        if (server == null) {
            server = StubServer.start();
        }
        // Each of these classes keeps its singleton in a static field named instance. Nulling it
        // by reflection makes the next use build a fresh one with the current context. A class
        // without that field makes this throw NoSuchFieldException.
        for (Class<?> type : new Class<?>[] {ToastHelper.class, LetoManager.class, UpdateManager.class, Leto.class,
                CpaManager.class, AppTaskManager.class, NotificationHelper.class, SocialPlatform.class}) {
            Field f = type.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // WeChat platforms of earlier tests stay registered there
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        return server;
    }

    /** Runs main-looper work until the condition holds, for at most 10 s. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The check comes after the condition, so a condition met on the last pass still
            // succeeds. A failed assertion ends the wait with an error.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /** Signs in through the backend with a WeChat code and stores the account, as the page's login does. */
    public static String signIn(String wxCode) throws Exception {
        final AtomicReference<String> reply = new AtomicReference<>();
        GameApi.login(wxCode, null, null, null, new ResultCallback<String>() {
            public void onSuccess(String result, String message) {
                reply.set(result);
            }

            public void onFailure(int errCode, String message) {
                // A failure also sets reply, so await ends and the saved text starts with failed
                // followed by the code.
                reply.set("failed " + errCode);
            }
        });
        await(() -> reply.get() != null);
        // The reply is saved as the account, and the user id is read back from the stored account.
        PrefsStore.saveAccount(MainApplication.getContext(), reply.get());
        return PrefsStore.getAccount(MainApplication.getContext()).getUserId();
    }

    /** Runs the next AwardService start and returns the text of the reward toast it shows. */
    public static String rewardToast() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AtomicReference<Intent> started = new AtomicReference<>();
        // getNextStartedService removes the intent it returns, so the intent is kept once found
        // rather than asked for again.
        await(() -> {
            if (started.get() == null) {
                started.set(shadowOf(app).getNextStartedService());
            }
            return started.get() != null;
        });
        Intent intent = started.get();
        // The count is taken before the service runs, so only a newer toast ends the wait.
        int shown = ShadowToast.shownToastCount();
        Robolectric.buildService(AwardService.class, intent).create().startCommand(0, 1);
        await(() -> ShadowToast.shownToastCount() > shown);
        Toast toast = ShadowToast.getLatestToast();
        // The toast uses a custom view whose message is in tv_msg.
        return ((TextView) toast.getView().findViewById(R.id.tv_msg)).getText().toString();
    }
}
