/*
 * Drives ReadWebView through the JavaScript interface object it registers, just as the page's
 * script would, and records each IReadWapCallback call as a line in calls. Replies to the page are
 * read back as the last script the view evaluated, after the main looper has run. The tests cover
 * the message handlers and their answers, the URL and cookie that startLoad sets up, and how the
 * view's WebViewClient treats pay links.
 */
package com.netease.readwap.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebViewClient;

import com.netease.jsbridge.BridgeWebView;
import com.netease.readwap.IHandlerCallback;
import com.netease.readwap.IPayResultListener;
import com.netease.readwap.IReadWapCallback;
import com.netease.readwap.ISetSDKAuthListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReadWebViewTest {
    private Activity activity;
    private ReadWebView webView;
    private BridgeWebView.NativeSide page;
    private final List<String> calls = new ArrayList<>();
    private ISetSDKAuthListener authListener;
    private IPayResultListener payListener;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        webView = new ReadWebView(activity);
        // The object registered under NATIVE_INTERFACE is what the page's script calls, so holding
        // it lets the test act as the page.
        page = (BridgeWebView.NativeSide) shadowOf(webView).getJavascriptInterface(BridgeWebView.NATIVE_INTERFACE);
        // Each callback method records a line with its arguments; doLogin and doPay also keep
        // their listeners so the test can answer them later.
        webView.setReadWapCallback(new IReadWapCallback() {
            @Override
            public void doLogin(ISetSDKAuthListener listener, String from) {
                authListener = listener;
                calls.add("login " + from);
            }

            @Override
            public void doPay(String rechargeUuid, int amount, int payMethod, IPayResultListener listener) {
                payListener = listener;
                calls.add("pay " + rechargeUuid + " " + amount + " " + payMethod);
            }

            @Override
            public void saveSDKAuth(String sdkAuth) {
                calls.add("auth " + sdkAuth);
            }

            @Override
            public void notifyCurrentBookProgress(String bookId, String bookName, double progress) {
                calls.add("progress " + bookId + " " + bookName + " " + progress);
            }

            @Override
            public void notifyThemeChanged(boolean isNightMode) {
                calls.add("night " + isNightMode);
            }
        });
    }

    /** What the page's script does: a message to a native handler, with its callback id. */
    private void send(String handler, String data, String callbackId) {
        page.send(handler, data, callbackId);
        // Idling the main looper runs any work the message posted there before the test checks the
        // outcome.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String lastScript() {
        // Idling first lets a pending answer reach evaluateJavascript before the last script is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    @Test
    public void pageMessagesReachTheCallbackAndAnswersGoBack() {
        send("wmAuthorize", "{\"from\":\"shelf\"}", "cb_1");
        assertEquals("login shelf", calls.get(0));
        authListener.setSDKAuth("A1");
        // The answer is quoted as a JavaScript string, so the quotes in its JSON appear escaped
        // inside the _onResponse call for cb_1.
        assertTrue(lastScript(), lastScript().contains("_onResponse(\"cb_1\",\"{\\\"sdkAuth\\\":\\\"A1\\\"}\")"));

        send("startPay", "{\"rechargeUuid\":\"r9\",\"amount\":600,\"payMethod\":2}", "cb_2");
        assertEquals("pay r9 600 2", calls.get(1));
        payListener.onPayResult(true, "T7");
        assertTrue(lastScript().contains("_onResponse(\"cb_2\""));
        assertTrue(lastScript().contains("\\\"transactionId\\\":\\\"T7\\\""));

        send("notifyThemeChanged", "{\"isNightMode\":true}", "cb_3");
        send("notifyCurrentBookProgress", "{\"bookId\":\"b1\",\"bookName\":\"Book\",\"progress\":0.5}", "cb_4");
        // Both notifications are checked after both sends, and calls keeps their order: the theme
        // change comes before the progress.
        assertEquals("night true", calls.get(2));
        assertEquals("progress b1 Book 0.5", calls.get(3));

        webView.registerNativeFunction("getUser", (name, data, callback) -> callback.onCallback(name + ":" + data));
        send("getUser", "u1", "cb_5");
        // A registered function receives the handler name and the data, and whatever it passes to
        // its callback goes back as the answer, here getUser:u1.
        assertTrue(lastScript().contains("_onResponse(\"cb_5\",\"getUser:u1\")"));
        // Two calls before the first answer: each answer goes to its own call.
        final List<IHandlerCallback> pending = new ArrayList<>();
        webView.registerNativeFunction("getBook", (name, data, callback) -> pending.add(callback));
        send("getBook", "b1", "cb_51");
        send("getBook", "b2", "cb_52");
        // Only the first pending callback answers, so the reply must carry cb_51 and not the later
        // cb_52.
        pending.get(0).onCallback("book b1");
        assertTrue(lastScript().contains("_onResponse(\"cb_51\",\"book b1\")"));

        webView.setTheme(true);
        // setTheme reaches the page as an _onMessage call carrying the handler name and data, with
        // no callback id.
        assertTrue(lastScript().contains("_onMessage(\"setTheme\",\"{\\\"isNightMode\\\":true}\")"));
    }

    @Test
    public void startLoadAddsChannelAndAuthBeforeTheAnchorAndSetsTheDeviceCookie() {
        webView.startLoad("https://read.example.com/book/1?x=1#ch2", "ch01", "S1");
        // The existing query gets &_tdchannel=ch01&sdkAuth=S1 added before #ch2, so the anchor
        // stays at the end.
        assertEquals("https://read.example.com/book/1?x=1&_tdchannel=ch01&sdkAuth=S1#ch2",
                shadowOf(webView).getLastLoadedUrl());
        // startLoad also sets a YUEDU_V_DID cookie for the page's origin.
        assertTrue(CookieManager.getInstance().getCookie("https://read.example.com").contains("YUEDU_V_DID="));

        webView.startLoad("https://read.example.com/shelf", "ch01", "");
        // With no query yet the parameters start with ?, and an empty sdkAuth leaves its parameter
        // out.
        assertEquals("https://read.example.com/shelf?_tdchannel=ch01", shadowOf(webView).getLastLoadedUrl());

        // After login the page's auth cookie is handed to the app.
        CookieManager.getInstance().setCookie("https://read.example.com", "SDK_AUTH_=S2");
        // wmAuthorizeSuccess carries no data; the view reads SDK_AUTH_ from the page's cookies,
        // passes it to saveSDKAuth and answers null.
        send("wmAuthorizeSuccess", null, "cb_6");
        assertEquals("auth S2", calls.get(0));
        assertTrue(lastScript().contains("_onResponse(\"cb_6\",null)"));
        CookieManager.getInstance().setCookie("https://read.example.com", "SDK_AUTH_=S3==");
        send("wmAuthorizeSuccess", null, "cb_7");
        // S3== keeps its trailing equals signs, so the cookie value is cut only at its first '='.
        assertEquals("auth S3==", calls.get(1));
    }

    @Test
    public void payLinksNeedWeixinOrGoToTheirApp() {
        WebViewClient client = shadowOf(webView).getWebViewClient();

        assertTrue(client.shouldOverrideUrlLoading(webView, "weixin://wap/pay?prepay=1"));
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());

        PackageInfo weixin = new PackageInfo();
        weixin.packageName = "com.tencent.mm";
        shadowOf(activity.getPackageManager()).installPackage(weixin);
        Intent alipay = new Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/startApp?id=1"));
        ResolveInfo handler = new ResolveInfo();
        handler.activityInfo = new android.content.pm.ActivityInfo();
        handler.activityInfo.packageName = "com.alipay";
        handler.activityInfo.name = "Pay";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(alipay, handler);

        assertTrue(client.shouldOverrideUrlLoading(webView, "alipays://platformapi/startApp?id=1"));
        assertEquals(alipay.getData(), shadowOf(activity.getApplication()).getNextStartedActivity().getData());
        // Without an app for the scheme the link is still taken, and nothing starts.
        assertTrue(client.shouldOverrideUrlLoading(webView, "weixin://wap/pay?prepay=2"));
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
        // WeChat's pay page without a redirect address gets the reader page's origin as Referer.
        webView.startLoad("https://read.example.com/pay", "ch01", "");
        // Returning true means the view loaded this page itself with the extra header, instead of
        // letting the WebView follow the link.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://wx.tenpay.com/pay?prepay_id=1"));
        assertEquals("https://read.example.com", shadowOf(webView).getLastAdditionalHttpHeaders().get("Referer"));

        // An ordinary https link returns false, so the WebView loads it on its own.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://read.example.com/next"));
    }
}
