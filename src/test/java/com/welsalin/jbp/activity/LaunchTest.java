/*
 * Robolectric tests for how screens start: the launcher path lands on MainActivity when the stored
 * config turns the splash ad off, and each screen loads the url extra it is given.
 * Backend.server() is started first so baseUrl() gives the address pages must match, and AppStart
 * opens screens and reads back the page each one loaded.
 */
package com.welsalin.jbp.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.qmsw.stub.AppStart;
import com.welsalin.jbp.Backend;
import com.welsalin.jbp.util.PrefsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void launcherOpensTheHomePageWithoutSplashAd() throws Exception {
        // Starting the server here also gives the base the home url must begin with; the value
        // after '?time=' differs per launch, so only the prefix is compared.
        String base = Backend.server().baseUrl();
        PrefsStore.saveVueConfig(app, "{\"adSplashShow\":false}");

        Activity screen = AppStart.launch();

        assertEquals(MainActivity.class, screen.getClass());
        String page = AppStart.pageUrl(screen);
        assertTrue(page, page.startsWith(base + "/page/1?time="));
    }

    @Test
    public void screensStartWithTheirPage() throws Exception {
        String home = Backend.server().baseUrl() + "/page/1";
        for (Class<? extends Activity> type : Arrays.asList(MainActivity.class, HtmlActivity.class, NewsActivity.class)) {
            // Each of these three screens goes through the full setup sequence, so its page is
            // already loaded when pageUrl reads it.
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, new Intent(app, type).putExtra("url", home)).setup();
            assertEquals(type.getSimpleName(), home, AppStart.pageUrl(screen.get()));
            // Closing the screen tears its page down.
            screen.pause().stop().destroy();
        }
        for (Class<?> type : new Class<?>[] {ReaderActivity.class, RewardVideoActivity.class, StartupActivity.class}) {
            // These screens are only checked to survive being opened with a url: isFinishing false
            // means none closed itself at once.
            assertFalse(type.getSimpleName(), AppStart.open(new Intent(app, type).putExtra("url", home)).isFinishing());
        }
    }
}
