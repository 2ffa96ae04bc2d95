/*
 * Drives the page's JavaScript bridge under Robolectric and checks the Android effects each call
 * leaves: dialogs, started activities, toasts, notifications and overlay windows. setUp first
 * clears FileProvider's root cache and grants phone-state and storage permissions. It then opens
 * MainActivity on a server page, takes the bridge registered as "jbpJsCall", and drops the
 * activities started during launch, so that each test's getNextStartedActivity sees only its own
 * intents. The helpers read the latest dialog's message, the views added through the WindowManager
 * and the posted notifications, and the tests assert on these after each bridge call.
 */
package com.welsalin.jbp.task;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.qmsw.app.R;
import com.qmsw.stub.AppStart;
import com.qmsw.stub.StubServer;
import com.welsalin.jbp.Backend;
import com.welsalin.jbp.activity.MainActivity;
import com.welsalin.jbp.fragment.WebFragment;
import com.welsalin.jbp.view.CircleTextView;
import com.welsalin.jbp.view.FloatToast;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** App tasks the page starts: downloading an app to install, and trying an installed one. */
@RunWith(RobolectricTestRunner.class)
public class AppTaskTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;
    private WebFragment.JsBridge page;

    @Before
    public void setUp() throws Exception {
        // Clearing the cache here as well as in @After also covers the first test of this class
        // after another class in the same JVM has left its roots behind.
        forgetFileProviderRoots();
        server = Backend.server();
        // These two permissions are held before launch; the install, usage-access and overlay
        // permissions are set inside each test.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity main = AppStart.open(new Intent(app, MainActivity.class).putExtra("url", server.baseUrl() + "/page/1"));
        page = (WebFragment.JsBridge) shadowOf((WebView) main.findViewById(R.id.webview)).getJavascriptInterface("jbpJsCall");
        // Without this, activities started by the launch itself would be returned by
        // getNextStartedActivity, and the assertNull checks below would fail.
        shadowOf(app).clearNextStartedActivities();
    }

    /** FileProvider keeps the roots of the first app it served in the JVM; each test's app has others. */
    @After
    public void forgetFileProviderRoots() throws Exception {
        // sCache is a private static field of androidx FileProvider, so it is reached by
        // reflection; get(null) reads it as a static field.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    private static String dialogMessage() {
        // Reads the message TextView of the most recent dialog; if no dialog has been shown,
        // getLatestDialog gives null and this throws a NullPointerException.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvMessage)).getText().toString();
    }

    private List<View> windows() {
        // The views the app added through its WindowManager; the countdown circle and the float
        // tip are looked for here.
        return ((ShadowWindowManagerImpl) shadowOf((WindowManager) app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void downloadWaitsForItsPermissionsThenInstallsUnlessCancelled() throws Exception {
        String apk = server.baseUrl() + "/files/task.apk?size=";
        // The size query sets the length of the file the server returns, as DownloadQueueTest
        // checks with its own files. With nothing granted, the call returns false and shows a
        // dialog about the install permission.
        assertFalse(page.downloadObjectFromUrl("com.demo.task", apk + 300000, 1, 0));
        assertTrue(dialogMessage(), dialogMessage().contains("安装应用"));
        // With installs allowed, each following refusal comes from the next check, and each check
        // is lifted in turn below.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        // A reward task also needs usage access (not granted on a new device), then the overlay.
        AppOpsManager ops = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // MODE_DEFAULT is set explicitly, so usage access counts as not granted whatever mode
        // Robolectric starts with.
        shadowOf(ops).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_DEFAULT);
        assertFalse(page.downloadObjectFromUrl("com.demo.task", apk + 300000, 1, 1));
        assertTrue(dialogMessage(), dialogMessage().contains("使用情况访问权限"));
        shadowOf(ops).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        assertFalse(page.downloadObjectFromUrl("com.demo.task", apk + 300000, 1, 1));
        assertTrue(dialogMessage(), dialogMessage().contains("其他应用的上层"));
        ShadowSettings.setCanDrawOverlays(true);

        // The server holds this answer, so the cancel lands while the download runs.
        assertTrue(page.downloadObjectFromUrl("com.demo.task", apk + 300000 + "&pause=500", 1, 1));
        // Once every check passes, the call returns true and the latest dialog is the one whose
        // cancel button must close it.
        Dialog cancelled = ShadowDialog.getLatestDialog();
        assertTrue(cancelled.isShowing());
        cancelled.findViewById(R.id.tvCancel).performClick();
        assertFalse(cancelled.isShowing());
        // Waits 1.5 s of wall time, so that a download the cancel failed to stop could finish and
        // start the installer; the assertNull then shows that none was started.
        long end = System.currentTimeMillis() + 1500;
        Backend.await(() -> System.currentTimeMillis() > end);
        assertNull(shadowOf(app).getNextStartedActivity());

        assertTrue(page.downloadObjectFromUrl("com.demo.task", apk + 1000000, 1, 1));
        Dialog progress = ShadowDialog.getLatestDialog();
        Intent[] install = new Intent[1];
        // The one-element array carries the intent out of the lambda, which may only capture
        // effectively final locals.
        Backend.await(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The APK is handed over as a content URI under the app's FileProvider authority, not as a
        // file path. This is why the provider's cached roots are cleared for each test.
        assertTrue(install[0].getData().toString().startsWith("content://com.qmsw.app.fileprovider/"));
        // The progress dialog must have reached 100% and then closed once the installer started.
        assertEquals("100%", ((TextView) progress.findViewById(R.id.tvProgress)).getText().toString());
        assertFalse(progress.isShowing());

        // The server has no file at this URL. The call still returns true, and the failure is
        // expected to show as a toast, a closed dialog and no installer intent.
        assertTrue(page.downloadObjectFromUrl("com.demo.task", server.baseUrl() + "/files/missing/task.apk", 1, 1));
        Backend.await(() -> "下载失败，请检查网络，重试！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void triedAppIsTimedInFrontWithCountdownNotificationAndEndTip() throws Exception {
        String pkg = "com.demo.tried";
        // The package is not installed yet, so the bridge refuses to open it.
        assertFalse(page.openObjectWithParam(pkg, 1, 0));

        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
        // A launcher activity with a MAIN/LAUNCHER filter for the installed package; this is the
        // component the later open is expected to start.
        ComponentName launcher = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        long now = System.currentTimeMillis();
        // The usage record runs from 1 s before now to 60 s after, and its last use lies 60 s
        // ahead. The record therefore stays current while the test runs, and the package can be
        // counted as in front.
        shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(UsageStatsManager.INTERVAL_BEST,
                ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(pkg)
                        .setFirstTimeStamp(now - 1000).setLastTimeStamp(now + 60_000).setLastTimeUsed(now + 60_000).build());

        // Opening now succeeds: the launcher component is started and a notification with the
        // in-progress text is posted.
        assertTrue(page.openObjectWithParam(pkg, 1, 0));
        assertEquals(launcher, shadowOf(app).getNextStartedActivity().getComponent());
        assertEquals("任务进行中...", notifications().get(0).extras.getString(Notification.EXTRA_TEXT));
        // The countdown circle window appears some time after the open, so it is awaited rather
        // than checked at once.
        Backend.await(() -> windows().stream().anyMatch(v -> v instanceof CircleTextView));
        // At 0 s left the tip shows; past the time the countdown and the notification go.
        Backend.await(FloatToast::isShowing);
        Backend.await(() -> notifications().isEmpty());
        // Runs pending main-thread work so that the window removal has happened before the windows
        // are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(windows().stream().anyMatch(v -> v instanceof CircleTextView));
        // After 3 s of main-looper time, the tip is expected to have hidden itself.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertFalse(FloatToast.isShowing());
        // The same tip, shown again after it hid, is seen again.
        FloatToast tip = new FloatToast(app);
        tip.show();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        tip.show();
        String text = app.getString(R.string.float_toast_tip);
        // The tip counts as seen only when a visible TextView holding the float_toast_tip string
        // is among the windows. A window that is still added but hidden would not pass.
        assertTrue(windows().stream().anyMatch(v -> v.getVisibility() == View.VISIBLE
                && v instanceof TextView && text.contentEquals(((TextView) v).getText())));
        tip.hide();

        // The time counted for the package must be at least 1; resetting it gives 0, and a package
        // never opened gives -1.
        assertTrue(page.getObjectRunningDuration(pkg) >= 1);
        page.resetObjectDuration(pkg);
        assertEquals(0, page.getObjectRunningDuration(pkg));
        assertEquals(-1, page.getObjectRunningDuration("com.demo.other"));
    }
}
