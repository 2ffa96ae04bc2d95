/*
 * Opens the web screens through AppStart with a stub-backend page URL, then drives each screen's
 * WebView through its Robolectric shadow. It calls the registered WebViewClient, the
 * WebChromeClient and the "jbpJsCall" JavaScript interface directly, standing in for the web view
 * itself. The helpers open, page and title find the web view and title bar by resource id, and
 * request builds the fake navigation handed to the clients. Screens started from a page come off
 * the starting activity's shadow queue one at a time, so each must be taken in the order the
 * bridge started them.
 */
package com.welsalin.jbp.fragment;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.qmsw.app.R;
import com.qmsw.stub.AppStart;
import com.welsalin.jbp.Backend;
import com.welsalin.jbp.activity.HtmlActivity;
import com.welsalin.jbp.activity.MainActivity;
import com.welsalin.jbp.activity.NewsActivity;
import com.welsalin.jbp.activity.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {
    /**
     * The asset page a screen shows after a failed load while offline; the tests compare the last
     * loaded URL with it exactly.
     */
    private static final String ERROR_PAGE = "file:///android_asset/weberror_zh.html";
    private final Application app = RuntimeEnvironment.getApplication();

    private Activity open(Class<?> type) throws Exception {
        // Every screen gets the same "url" extra, pointing at /page/1 on the stub server, so the
        // first URL each web view loads is known in advance.
        return AppStart.open(new Intent(app, type).putExtra("url", Backend.server().baseUrl() + "/page/1"));
    }

    private static WebView page(Activity screen) {
        return screen.findViewById(R.id.webview);
    }

    private static String title(Activity screen) {
        return ((TextView) screen.findViewById(R.id.tv_titlebar_text)).getText().toString();
    }

    /** The page's own link or load, as the web view reports it. */
    private static WebResourceRequest request(String url) {
        // Only getUrl varies. Every request claims the main frame, a user gesture, GET and no
        // redirect, so it stands for a top-level navigation the user started.
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return true;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return null;
            }
        };
    }

    /** The screen the page opened: its title bar shows the page's title and closes it. */
    private static Activity opened(Activity main, Class<?> type, int closeButton) throws Exception {
        // getNextStartedActivity removes the oldest intent the main activity started, so this must
        // be called once per bridge call, in the same order.
        Activity screen = AppStart.open(shadowOf(main).getNextStartedActivity());
        assertEquals(type, screen.getClass());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.titlebar_panel).getVisibility());
        // Delivers a title the way the page's load would, and the next assertion shows the title
        // bar mirrors it.
        shadowOf(page(screen)).getWebChromeClient().onReceivedTitle(page(screen), "标题 " + type.getSimpleName());
        assertEquals("标题 " + type.getSimpleName(), title(screen));
        // The close control differs per screen: the Html screen closes through its close icon, the
        // others through back.
        screen.findViewById(closeButton).performClick();
        assertTrue(screen.isFinishing());
        return screen;
    }

    @Test
    public void screensOpenedFromThePageShowItsTitleAndClose() throws Exception {
        Activity main = open(MainActivity.class);
        // Casting the object registered under "jbpJsCall" proves it is the WebFragment's JsBridge,
        // so the bridge methods can be called directly.
        WebFragment.JsBridge bridge = (WebFragment.JsBridge) shadowOf(page(main)).getJavascriptInterface("jbpJsCall");
        String url = Backend.server().baseUrl() + "/page/1";
        bridge.openUrl(url);
        opened(main, WebActivity.class, R.id.iv_titlebar_back);
        // With a null title argument the screen takes its title from the page, which opened
        // checks.
        bridge.openNewUrl(url, true, null, "#ffffff", true);
        opened(main, HtmlActivity.class, R.id.iv_titlebar_close);
        bridge.openNewsDetail(url, "news");
        opened(main, NewsActivity.class, R.id.iv_titlebar_back);

        // A title given by the page stays.
        bridge.openNewUrl(url, true, "规则", "#ffffff", true);
        // This screen is kept open, not closed, so a later title from the page can be checked
        // against the one the bridge gave.
        Activity html = AppStart.open(shadowOf(main).getNextStartedActivity());
        shadowOf(page(html)).getWebChromeClient().onReceivedTitle(page(html), "other");
        assertEquals("规则", title(html));
    }

    @Test
    public void aLoadErrorWhileOfflineShowsTheErrorPage() throws Exception {
        // Emulates a failed host lookup with a disconnected-network description; the same error is
        // sent online and offline.
        WebResourceError error = new WebResourceError() {
            public int getErrorCode() {
                return WebViewClient.ERROR_HOST_LOOKUP;
            }

            public CharSequence getDescription() {
                return "net::ERR_INTERNET_DISCONNECTED";
            }
        };
        for (Class<?> type : new Class<?>[] {WebActivity.class, HtmlActivity.class, NewsActivity.class}) {
            Activity screen = open(type);
            WebView view = page(screen);
            // The URL loaded on open, which an online reload must restore.
            String url = shadowOf(view).getLastLoadedUrl();
            // While the shadow still reports an active network, the error leaves the page in place
            // and the last loaded URL is unchanged.
            shadowOf(view).getWebViewClient().onReceivedError(view, request(url), error);
            assertEquals(type.getSimpleName(), url, shadowOf(view).getLastLoadedUrl());

            ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Kept so connectivity can be restored before the second reload.
            NetworkInfo online = network.getActiveNetworkInfo();
            // A null active network is how offline is emulated here.
            shadowOf(network).setActiveNetworkInfo(null);
            shadowOf(view).getWebViewClient().onReceivedError(view, request(url), error);
            assertEquals(type.getSimpleName(), ERROR_PAGE, shadowOf(view).getLastLoadedUrl());
            // clearHistory is checked only after the error page finishes loading.
            shadowOf(view).getWebViewClient().onPageFinished(view, ERROR_PAGE);
            assertTrue(shadowOf(view).wasClearHistoryCalled());

            // Its button reloads the page once the network is back.
            Object bridge = shadowOf(view).getJavascriptInterface("jbpJsCall");
            // Counted first, so exactly one new toast can be asserted.
            int toasts = ShadowToast.shownToastCount();
            // Called by reflection because each screen type's bridge is only known here as Object.
            bridge.getClass().getMethod("jsReloadWebPage").invoke(bridge);
            // The reload's effects are checked only after the main looper has been drained.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(toasts + 1, ShadowToast.shownToastCount());
            assertEquals(app.getString(R.string.prompt_network_unavailable), ShadowToast.getTextOfLatestToast());
            // Offline, the reload only toasts and the error page stays loaded.
            assertEquals(ERROR_PAGE, shadowOf(view).getLastLoadedUrl());
            shadowOf(network).setActiveNetworkInfo(online);
            bridge.getClass().getMethod("jsReloadWebPage").invoke(bridge);
            shadowOf(Looper.getMainLooper()).idle();
            // Once online, the reload loads the original page URL, not the error page.
            assertEquals(type.getSimpleName(), url, shadowOf(view).getLastLoadedUrl());
        }
    }

    @Test
    public void linksOfOtherSchemesGoToTheSystem() throws Exception {
        for (Class<?> type : new Class<?>[] {WebActivity.class, HtmlActivity.class, NewsActivity.class}) {
            Activity screen = open(type);
            WebView view = page(screen);
            // A secure page loads no plain http scripts or frames.
            assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, view.getSettings().getMixedContentMode());
            // false for an https link: the web view keeps loading it itself.
            assertFalse(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, request("https://127.0.0.1/a")));
            // true for a custom scheme, and the screen starts an ACTION_VIEW intent carrying the
            // link as its data.
            assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, request("weixin://dl/scan")));
            Intent started = shadowOf(screen).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, started.getAction());
            assertEquals("weixin://dl/scan", started.getDataString());

            // No app for the scheme: the page stays and nothing breaks.
            shadowOf(app).checkActivities(true);
            assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, request("nosuchapp://x")));
            assertNull(shadowOf(screen).getNextStartedActivity());
            // Turned off again, so the next screen type's custom-scheme link starts an intent
            // unchecked.
            shadowOf(app).checkActivities(false);
        }
        // The main page keeps its own native:// links; the Html screen drops pinduoduo links.
        Activity main = open(MainActivity.class);
        assertTrue(shadowOf(page(main)).getWebViewClient().shouldOverrideUrlLoading(page(main), request("native://share")));
        Activity html = open(HtmlActivity.class);
        assertTrue(shadowOf(page(html)).getWebViewClient().shouldOverrideUrlLoading(page(html), request("pinduoduo://goods")));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void fileChosenForAnUploadReachesThePage() throws Exception {
        Activity main = open(MainActivity.class);
        WebView view = page(main);
        List<Uri[]> received = new ArrayList<>();
        // Asks for one image file with capture enabled; the fields the chooser does not need
        // return null.
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public int getMode() {
                return MODE_OPEN;
            }

            public String[] getAcceptTypes() {
                return new String[] {"image/*"};
            }

            public boolean isCaptureEnabled() {
                return true;
            }

            public CharSequence getTitle() {
                return null;
            }

            public String getFilenameHint() {
                return null;
            }

            public Intent createIntent() {
                return null;
            }
        };
        // The same chooser runs twice, canceled then OK, and each answer goes to received through
        // the callback.
        for (int result : new int[] {Activity.RESULT_CANCELED, Activity.RESULT_OK}) {
            // true means the screen accepted the request and owns the callback until a result
            // arrives.
            assertTrue(shadowOf(view).getWebChromeClient().onShowFileChooser(view, received::add, params));
            // The chooser is started for a result from the main activity and wraps a GET_CONTENT
            // intent typed with the first accept type.
            IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
            Intent content = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_GET_CONTENT, content.getAction());
            assertEquals("image/*", content.getType());
            // The same data comes back both times, so only the result code decides what the page
            // receives.
            shadowOf(main).receiveResult(chooser.intent, result, new Intent().setData(Uri.parse("content://media/7")));
        }
        // Each chooser request is answered exactly once: null when canceled, the single chosen URI
        // when OK.
        assertEquals(2, received.size());
        assertNull(received.get(0));
        assertArrayEquals(new Uri[] {Uri.parse("content://media/7")}, received.get(1));
    }
}
