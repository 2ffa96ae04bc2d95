/*
 * Tests the launcher splash screen and the link start screen: when the SDKs start and the splash
 * ad appears, the fallback to the home page when no ad answers or an ad fails, the splash
 * background image, and invite codes carried by links. Time is driven by hand with idle, which
 * advances the paused main looper, so each assertion falls on one side of a delay the screen
 * schedules. nextHomePage takes the next started intent off the queue, so a second call returning
 * null proves the home page opened only once. Static SDK fields are changed by reflection and put
 * back in finally.
 */
package com.welsalin.jbp.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.request.SingleRequest;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.qmsw.app.R;
import com.qmsw.stub.AppStart;
import com.welsalin.jbp.Backend;
import com.welsalin.jbp.ad.AdSdkHelper;
import com.welsalin.jbp.task.LetoManager;
import com.welsalin.jbp.util.PrefsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Base64;
import java.util.concurrent.TimeUnit;

import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Activity launch() throws Exception {
        // Builds the same MAIN/LAUNCHER intent the system uses, aimed at SplashActivity.
        return AppStart.open(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, SplashActivity.class));
    }

    private static void idle(long ms) {
        // Runs every main-looper task that falls due within ms, so delayed posts fire in order as
        // time moves on.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** The next screen the activity started: the home page, or null. */
    private String nextHomePage(Activity screen) {
        // getNextStartedActivity removes the intent it returns, so a later call only sees a later
        // start.
        Intent next = shadowOf(screen).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        // Any screen other than MainActivity fails here, so null is returned only when nothing was
        // started at all.
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return next.getStringExtra("url");
    }

    @Test
    public void splashAdShowsAfterTheSdksStartAndItsSkipOpensTheHomePageOnce() throws Exception {
        String home = Backend.server().baseUrl() + "/page/1?time=";
        shadowOf(app).grantPermissions(READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE);
        PrefsStore.saveVueConfig(app, "{\"adSplashShow\":true}");

        Activity splash = launch();
        FrameLayout ad = splash.findViewById(R.id.splash_container);
        // At 900 ms the SDKs have not started and the ad container is empty; by 1100 ms both have
        // happened, so the start-up delay ends between those two marks.
        idle(900);
        assertFalse(LetoManager.getInstance().isInitialized());
        assertEquals(0, ad.getChildCount());
        idle(200);
        assertTrue(LetoManager.getInstance().isInitialized());
        assertEquals(1, ad.getChildCount());
        // Two more seconds with the ad showing open nothing: while the ad is up, the home page
        // waits for it.
        idle(2000);
        assertNull(nextHomePage(splash));

        // Clicking the ad's child view opens the home page and finishes the splash.
        ad.getChildAt(0).performClick();
        assertTrue(nextHomePage(splash).startsWith(home));
        assertTrue(splash.isFinishing());
        // Ten more seconds start nothing else, so no timer left over from the ad opens the home
        // page a second time.
        idle(10_000);
        assertNull(nextHomePage(splash));
    }

    @Test
    public void withoutAnAdAnswerOrOnAnAdErrorTheHomePageOpensOnce() throws Exception {
        String home = Backend.server().baseUrl() + "/page/1?time=";
        PrefsStore.saveVueConfig(app, "{\"adSplashShow\":true}");
        // initialized on AdSdkHelper and adManager on TTAdSdk are static; their values are saved
        // here and restored in finally so later tests see the SDK as it was.
        Field ready = AdSdkHelper.class.getDeclaredField("initialized");
        Field manager = TTAdSdk.class.getDeclaredField("adManager");
        ready.setAccessible(true);
        manager.setAccessible(true);
        Object wasReady = ready.get(null);
        Object hadManager = manager.get(null);
        try {
            // An ad SDK that gives no ad loader: nothing answers the request.
            ready.set(null, true);
            manager.set(null, null);
            Activity silent = launch();
            // With no ad answering, the screen falls back on its own timeout: nothing by 3900 ms,
            // the home page by 4100 ms.
            idle(3900);
            assertNull(nextHomePage(silent));
            idle(200);
            assertTrue(nextHomePage(silent).startsWith(home));
            idle(10_000);
            assertNull(nextHomePage(silent));

            SplashActivity failed = (SplashActivity) launch();
            idle(1500);
            // The listener is built directly on the screen and its onError called at 1500 ms, well
            // before the timeout, so the home page that follows can only come from the error.
            new SplashLoadListener(failed).onError(40001, "no ad");
            assertTrue(nextHomePage(failed).startsWith(home));
            // The later timeout must not open the home page again after the error already did.
            idle(10_000);
            assertNull(nextHomePage(failed));
        } finally {
            ready.set(null, wasReady);
            manager.set(null, hadManager);
        }
    }

    @Test
    public void splashShowsTheDownloadedImageElseTheAppOne() throws Exception {
        Backend.server();
        PrefsStore.saveVueConfig(app, "{\"adSplashShow\":false}");
        // A small PNG is written to the cache and its path saved as the splash path, so the splash
        // screen has a downloaded image to show.
        File image = new File(app.getCacheDir(), "splash.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAEElEQVR42mO4o6EBRAwQCgAjrgSxd194GgAAAABJRU5ErkJggg=="));
        }
        PrefsStore.saveSplashPath(app, image.getPath());
        // The first pass expects the saved file; the file is then deleted, so the second launch
        // must fall back on the image in the app's assets.
        for (Uri expected : new Uri[] {Uri.fromFile(image), Uri.parse("file:///android_asset/img_splash.png")}) {
            ImageView background = launch().findViewById(R.id.iv_bg);
            // Glide loads away from the test's flow, so the test waits for a drawable before
            // reading the request.
            Backend.await(() -> background.getDrawable() != null);
            // the image the splash asked Glide for
            Field model = SingleRequest.class.getDeclaredField("model");
            model.setAccessible(true);
            // The view's Glide target tag holds the SingleRequest, whose private model field is
            // the Uri the splash asked for.
            assertEquals(expected, model.get(background.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag)));
            image.delete();
        }
    }

    @Test
    public void linksStoreTheirInviteCodeAndOpenTheHomePageWithoutAd() throws Exception {
        String home = Backend.server().baseUrl() + "/page/1?time=";
        PrefsStore.saveVueConfig(app, "{\"adSplashShow\":true}");
        Field ready = AdSdkHelper.class.getDeclaredField("initialized");
        ready.setAccessible(true);
        // With the ad SDK marked as not started, the link start has to start it itself, which the
        // later getAdManager call relies on.
        ready.set(null, false);
        Activity startup = AppStart.open(new Intent(Intent.ACTION_VIEW,
                Uri.parse("androidjbphelper://open?invitecode=CD34")).setClass(app, StartupActivity.class));
        assertEquals("CD34", PrefsStore.getInviteCode(app));
        // A link start shows no ad: the home page opens between 1400 and 1600 ms.
        idle(1400);
        assertNull(nextHomePage(startup));
        idle(200);
        assertTrue(nextHomePage(startup).startsWith(home));
        assertTrue(startup.isFinishing());
        // the page's reward video needs the ad SDK that the link start set up
        AdSdkHelper.getAdManager();

        // The launcher stores a link's code too; a link without one clears the stored code.
        AppStart.open(new Intent(Intent.ACTION_VIEW, Uri.parse("androidjbphelper://open?invitecode=AB12"))
                .setClass(app, SplashActivity.class));
        assertEquals("AB12", PrefsStore.getInviteCode(app));
        AppStart.open(new Intent(Intent.ACTION_VIEW, Uri.parse("androidjbphelper://open")).setClass(app, StartupActivity.class));
        // A link with no invitecode parameter stores the empty string, not null.
        assertEquals("", PrefsStore.getInviteCode(app));
    }
}
