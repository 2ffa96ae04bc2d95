/*
 * The start command: starts the app as Android does, under Robolectric, against the stand-in
 * server. The manifest's launcher screen (MAIN/LAUNCHER, found through PackageManager) runs on
 * the main looper until it opens its next screen; that screen starts too, and the command prints
 * it and the URL its page loaded:
 *   mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 * Named so that surefire's default includes leave it out of the test run.
 */
package com.qmsw.stub;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.webkit.WebView;

import com.qmsw.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStart {
    /** Starts the launcher screen and returns the screen it opens (within 10 s), started. */
    public static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ActivityInfo launcher = app.getPackageManager().resolveActivity(intent, 0).activityInfo;
        intent.setClassName(launcher.packageName, launcher.name)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        open(intent);
        Intent next = null;
        for (int ms = 0; next == null && ms < 10_000; ms += 100) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            next = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(launcher.name + " opened no screen", next);
        return open(next);
    }

    /** Creates, starts and resumes the screen the intent names, then runs the work it posted. */
    public static Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** The URL the screen's page (its R.id.webview) loaded last. */
    public static String pageUrl(Activity screen) {
        WebView page = screen.findViewById(R.id.webview);
        return page == null ? null : shadowOf(page).getLastLoadedUrl();
    }

    @Test
    public void start() throws Exception {
        StubServer.start();
        Activity screen = launch();
        System.out.println("screen: " + screen.getClass().getName());
        System.out.println("page: " + pageUrl(screen));
    }
}
