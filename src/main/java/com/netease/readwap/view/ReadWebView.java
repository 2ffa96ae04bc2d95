/*
 * Hosts the reading H5 page in a JS-bridge WebView and links it to a host-supplied
 * IReadWapCallback. Construction configures the settings and registers the bridge handlers.
 * startLoad then resets cookies for the page origin, records that origin and loads the URL with
 * channel and auth parameters. Page calls such as wmAuthorize and startPay park their
 * ResponseCallback in mH5CallbackMap under the handler name, and the listener fields answer the
 * page later when the host reports login or payment results. bridgeClient intercepts payment URLs
 * and forwards load and error events to the three overridable hooks.
 */
package com.netease.readwap.view;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.netease.jsbridge.BridgeHandler;
import com.netease.jsbridge.BridgeWebView;
import com.netease.jsbridge.BridgeWebViewClient;
import com.netease.jsbridge.ResponseCallback;
import com.netease.readwap.DeviceIdHelper;
import com.netease.readwap.IHandlerCallback;
import com.netease.readwap.IPayResultListener;
import com.netease.readwap.IReadWapCallback;
import com.netease.readwap.IRegisterNativeFunctionCallback;
import com.netease.readwap.ISetSDKAuthListener;
import com.netease.readwap.IntentHelper;
import com.netease.readwap.R;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ReadWebView extends BridgeWebView {

    /**
     * Empty hooks for subclasses; bridgeClient calls them after its own handling.
     */
    public void onPageFinished(WebView webView, String url) {
    }

    /**
     * Returning true makes bridgeClient stop at once, skipping the payment rules and default
     * handling.
     */
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        return false;
    }

    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
    }


    /**
     * Keyed by handler name and holding only the latest callback per name: a second wmAuthorize
     * before the host answers replaces the first, and the earlier request is never answered.
     */
    private volatile ConcurrentHashMap<String, ResponseCallback> mH5CallbackMap = new ConcurrentHashMap<>();

    private IReadWapCallback readWapCallback;
    private boolean debug = false;

    /**
     * Passed to the host through doLogin; it answers the pending wmAuthorize request with
     * {"sdkAuth": value}, so it relies on a wmAuthorize call having stored a callback first.
     */
    private ISetSDKAuthListener setSDKAuthListener = new ISetSDKAuthListener() {
        @Override
        public void setSDKAuth(String sdkAuth) {
            ResponseCallback callback = mH5CallbackMap.get("wmAuthorize");
            JSONObject data = new JSONObject();
            try
            {
                if (debug) {
                    Log.d("ReadWebView", "sdkAuth callback");
                }
                data.put("sdkAuth", sdkAuth);
                callback.respond(data.toString());
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    };

    /**
     * Passed to doPay; it answers the pending startPay request with isPaySuccess and
     * transactionId.
     */
    private IPayResultListener payResultListener = new IPayResultListener() {
        @Override
        public void onPayResult(boolean isPaySuccess, String transactionId) {
            ResponseCallback callback = mH5CallbackMap.get("startPay");
            JSONObject data = new JSONObject();
            try
            {
                data.put("isPaySuccess", isPaySuccess);
                data.put("transactionId", transactionId);
                callback.respond(data.toString());
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    };

    /**
     * Field initializers, including the map and bridgeClient, run before init() in every
     * constructor, so init can use them.
     */
    public ReadWebView(Context context) {
        super(context);
        init();
    }

    public ReadWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ReadWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        configureWebView(this);
        registerNativeHandlers();
    }

    private void registerNativeHandlers() {
        registerHandler("wmAuthorize", new BridgeHandler() {
            @Override
            public void handle(String data, ResponseCallback callback) {
                if (debug) {
                    Log.d("ReadWebView", "login:" + data);
                }
                if (mH5CallbackMap == null) return;

                // "from" stays "" when data is empty or malformed; the callback is stored before
                // triggerLogin, so the host may answer synchronously.
                String from = "";
                if (!TextUtils.isEmpty(data)) {
                    try {
                        JSONObject json = new JSONObject(data);
                        from = json.optString("from");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                mH5CallbackMap.put("wmAuthorize", callback);
                triggerLogin(from);
            }
        });
        registerHandler("wmAuthorizeSuccess", new BridgeHandler() {
            @Override
            public void handle(String data, ResponseCallback callback) {
                if (debug) {
                    Log.d("ReadWebView", "loginSuccess:" + data);
                }
                if (mH5CallbackMap == null) return;
                // The page is answered at once. The auth value is then read from the SDK_AUTH_
                // cookie of the origin recorded by startLoad, and nothing is saved when that
                // cookie is absent or no callback is set.
                callback.respond(null);
                String sdkAuth = getCookieValue(getContext(), currentOrigin, "SDK_AUTH_");
                if (sdkAuth != null && readWapCallback != null) {
                    readWapCallback.saveSDKAuth(sdkAuth);
                }
            }
        });
        registerHandler("startPay", new BridgeHandler() {
            @Override
            public void handle(String data, ResponseCallback callback) {
                if (debug) {
                    Log.d("ReadWebView", "startPay:" + data);
                }
                if (mH5CallbackMap == null) return;

                // Stored before parsing so payResultListener can respond. If data is not valid
                // JSON, doPay is skipped and the stored callback is left unanswered. Missing
                // amount or payMethod read as 0.
                mH5CallbackMap.put("startPay", callback);

                try {
                    JSONObject json = new JSONObject(data);
                    String rechargeUuid = json.optString("rechargeUuid");
                    int amount = json.optInt("amount");
                    int payMethod = json.optInt("payMethod");
                    if (readWapCallback != null) {
                        readWapCallback.doPay(rechargeUuid, amount, payMethod, payResultListener);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        registerHandler("notifyThemeChanged", new BridgeHandler() {
            @Override
            public void handle(String data, ResponseCallback callback) {
                if (debug) {
                    Log.d("ReadWebView", "notifyThemeChanged:" + data);
                }
                if (mH5CallbackMap == null) return;

                try {
                    JSONObject json = new JSONObject(data);
                    boolean isNightMode = json.optBoolean("isNightMode");
                    if (readWapCallback != null) {
                        readWapCallback.notifyThemeChanged(isNightMode);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        registerHandler("notifyCurrentBookProgress", new BridgeHandler() {
            @Override
            public void handle(String data, ResponseCallback callback) {
                if (debug) {
                    Log.d("ReadWebView", "notifyCurrentBookProgress:" + data);
                }
                if (mH5CallbackMap == null) return;

                try {
                    JSONObject json = new JSONObject(data);
                    String bookId = json.optString("bookId");
                    String bookName = json.optString("bookName");
                    // optDouble gives NaN when progress is missing, and optString gives "" for
                    // missing ids and names.
                    double progress = json.optDouble("progress");
                    if (readWapCallback != null) {
                        readWapCallback.notifyCurrentBookProgress(bookId, bookName, progress);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Pushes {"isNightMode": true or false} to the page's setTheme handler; no response is used.
     */
    public void setTheme(boolean isDarkMode) {
        JSONObject json = new JSONObject();
        try {
            json.put("isNightMode", isDarkMode);
            callHandler("setTheme", json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private String currentOrigin;
    public void startLoad(String url, String tdchannel, String sdkAuth) {
        if (TextUtils.isEmpty(url))
            return;
        syncCookies(getContext(), originOf(url));
        currentOrigin = originOf(url);
        loadUrl(buildUrl(url, tdchannel, sdkAuth));
    }

    /**
     * The page's callback is kept under the same name and wrapped in an IHandlerCallback, so the
     * host answers the page by calling onCallback with a string.
     */
    public void registerNativeFunction(String name, IRegisterNativeFunctionCallback handler) {
        registerHandler(name, new BridgeHandler() {
            @Override
            public void handle(String data, ResponseCallback callback) {
                if (debug) {
                    Log.d("ReadWebView", name + ":" + data);
                }
                if (mH5CallbackMap == null) return;

                mH5CallbackMap.put(name, callback);
                handler.onHandle(name, data, new IHandlerCallback() {
                    @Override
                    public void onCallback(String data) {
                        callback.respond(data);
                    }
                });
            }
        });
    }

    // The host itself, the host with a leading dot and its parent domain.
    private static HashSet<String> cookieDomains(String url) {
        HashSet<String> domains = new HashSet<>();
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        domains.add(host);
        domains.add("." + host);
        // Only hosts with at least two dots also get the parent domain: m.example.com adds
        // .example.com, while example.com gives just example.com and .example.com.
        if (host.indexOf(".") != host.lastIndexOf(".")) {
            domains.add(host.substring(host.indexOf('.')));
        }
        return domains;
    }

    /**
     * Scheme and host, plus the port only when the URL names one; path, query and fragment are
     * dropped.
     */
    private static String originOf(String url) {
        Uri uri = Uri.parse(url);
        String urlOrigin = uri.getScheme() + "://" + uri.getHost();
        if (uri.getPort() != -1) {
            urlOrigin = urlOrigin + ":" + uri.getPort();
        }
        return urlOrigin;
    }

    private static String getCookieValue(Context context, String realUrl, String name) {
        String cookieValue = null;

        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();

        if (cookieManager == null)
            return null;

        String cookieData = cookieManager.getCookie(realUrl);

        if (cookieData != null) {
            String[] cookies = cookieData.split(";");
            for (String cookie : cookies) {
                // Pairs are split on the first "=" only, so values containing "=" stay whole.
                // Names are trimmed because pairs after the first start with a space, but the
                // value is returned untrimmed, or null when the name is absent.
                String[] nameValue = cookie.split("=", 2);
                if (nameValue[0].trim().equals(name)) {
                    cookieValue = nameValue[1];
                    break;
                }
            }
        }
        return cookieValue;
    }

    private void triggerLogin(String fromStr) {
        // With no host callback set, nothing happens and the page's wmAuthorize request stays
        // pending.
        if (readWapCallback != null) {
            readWapCallback.doLogin(setSDKAuthListener, fromStr);
        }
    }

    private boolean isWeixinInstalled(Context context) {
        PackageManager packageManager = context.getPackageManager();
        // Looks for com.tencent.mm by scanning installed applications first, then by a direct
        // getPackageInfo lookup; a NameNotFoundException there means false.
        List<ApplicationInfo> packages = packageManager.getInstalledApplications(0);
        for (int i = 0; i < packages.size(); i++) {
            ApplicationInfo appInfo = packages.get(i);
            if (appInfo.packageName.equals("com.tencent.mm")) {
                return true;
            }
        }

        String WECHAT_PACKAGE_NAME = "com.tencent.mm";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(WECHAT_PACKAGE_NAME, 0);
            if (packageInfo != null) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return false;
    }

    private String getRedirectOrigin(String url) {
        Uri uri = Uri.parse(url);
        String originUrlStr = uri.getQueryParameter("redirect_url");
        return originUrlStr == null ? currentOrigin : originOf(originUrlStr);
    }

    private BridgeWebViewClient bridgeClient = new BridgeWebViewClient() {
        @Override
        public boolean shouldOverrideUrl(WebView webview, String url)
        {
            // Rules apply in order and the first match wins: the subclass hook, then the install
            // check that swallows weixin and wx.tenpay.com URLs with a toast, then handing payment
            // schemes to another app, then reloading wx.tenpay.com with a Referer, else default
            // bridge handling.
            if (ReadWebView.this.shouldOverrideUrlLoading(webview, url)) {
                return true;
            }
            if (url.startsWith("weixin://wap/pay?")
                    || url.startsWith("https://wx.tenpay.com")) {
                if (!isWeixinInstalled(getContext())) {
                    Toast.makeText(getContext(), R.string.please_install_weixin, Toast.LENGTH_SHORT).show();
                    return true;
                }
            }
            if (IntentHelper.openIfPayScheme(getContext(), url)) {
                return true;
            }
            if (url.startsWith("https://wx.tenpay.com")) {
                String refererValue = getRedirectOrigin(url);
                HashMap<String, String> extraHeaders = new HashMap<>();
                String OS_VERSION = Build.VERSION.RELEASE;
                // On releases 4.4.3 and 4.4.4 the header name is sent with a trailing space;
                // elsewhere it is plain Referer.
                if ("4.4.3".equals(OS_VERSION) ||
                        "4.4.4".equals(OS_VERSION)) {
                    extraHeaders.put("Referer ", refererValue);
                } else {
                    extraHeaders.put("Referer", refererValue);
                }
                // Returning true cancels the original navigation, which this load replaces; this
                // load carries the extra header.
                webview.loadUrl(url, extraHeaders);
                return true;
            }
            return super.shouldOverrideUrl(webview, url);
        }
        @Override
        public void onPageLoaded(WebView webview, String url)
        {
            // Base bridge handling runs first, then the subclass hook; onLoadError below keeps the
            // same order.
            super.onPageLoaded(webview, url);
            ReadWebView.this.onPageFinished(webview, url);
        }
        @Override
        public void onLoadError(WebView view, int errorCode, String description, String failingUrl)
        {
            super.onLoadError(view, errorCode, description, failingUrl);
            ReadWebView.this.onReceivedError(view, errorCode, description, failingUrl);
        }
    };

    public void setReadWapCallback(IReadWapCallback callback) {
        this.readWapCallback = callback;
    }

    // Expires every existing cookie on the related domains, then sets the device id cookie.
    private static void syncCookies(Context context, String url) {
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        if (cookieManager == null)
            return;
        String oldCookie = cookieManager.getCookie(url);
        if (oldCookie != null) {
            String[] cookies = oldCookie.split(";");
            for (String cookie : cookies) {
                // Only the name is used. Each name is set to an empty value with a past Expires
                // date on every domain from cookieDomains, so copies on the host, the dotted host
                // or the parent domain all expire.
                String[] nameValue = cookie.split("=");
                for (String domain : cookieDomains(url)) {
                    cookieManager.setCookie(domain, nameValue[0] + "=; Expires=Sun, 31 Dec 2000 23:59:59 GMT");
                }
            }
        }
        // Set after the clearing loop so this cookie itself is not expired; it goes on the origin
        // URL passed in by startLoad.
        cookieManager.setCookie(url, "YUEDU_V_DID=" + DeviceIdHelper.getDeviceId(context));

        // flush persists cookies from API 21; older versions use CookieSyncManager.sync instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.flush();
        } else {
            CookieSyncManager.getInstance().sync();
        }
    }

    // Adds the channel and auth query parameters in front of any fragment.
    private String buildUrl(String sourceUrl, String tdchannel, String sdkAuth) {
        int anchorIndex = sourceUrl.indexOf("#");
        boolean hasAnchor = anchorIndex != -1;
        String url = hasAnchor ? sourceUrl.substring(0, anchorIndex) : sourceUrl;
        if (!TextUtils.isEmpty(tdchannel) && !TextUtils.isEmpty(sdkAuth)) {
            if (!url.contains("?")) {
                url = url + "?_tdchannel=" + tdchannel + "&sdkAuth=" + sdkAuth;
            } else {
                url = url + "&_tdchannel=" + tdchannel + "&sdkAuth=" + sdkAuth;
            }
        } else if (!TextUtils.isEmpty(tdchannel)) {
            if (!url.contains("?")) {
                url = url + "?_tdchannel=" + tdchannel;
            } else {
                url = url + "&_tdchannel=" + tdchannel;
            }
        }
        if (hasAnchor) {
            url = url + sourceUrl.substring(anchorIndex);
        }
        return url;
    }

    /**
     * Returns WIFI, 2G for the five listed mobile subtypes, 3G+ for any other mobile subtype, and
     * UNKNOW when disconnected or on any other network type.
     */
    private static String getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info == null || !info.isConnectedOrConnecting())
            return "UNKNOW";
        if (info.getType() == ConnectivityManager.TYPE_WIFI)
            return "WIFI";

        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            switch(info.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    return "2G";
                default:
                    return "3G+";
            }
        }
        return "UNKNOW";
    }

    private static void appendUserAgent(WebSettings settings, Context context) {
        try {
            // The network type is read once, when the view is configured, so the NetType token
            // does not follow later network changes.
            settings.setUserAgentString(settings.getUserAgentString() + " WMH5SDK/1.0.2 NetType/" + getNetworkType(context) + " NEJSBridge/1");
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private static void removeJavascriptInterfaces(WebView webView) {
        try {
            // Looked up by reflection to remove three interface names; any failure, such as the
            // method being absent, is ignored.
            Method removeJavascriptInterfaces = webView.getClass().getMethod("removeJavascriptInterface", String.class);
            removeJavascriptInterfaces.invoke(webView, "searchBoxJavaBridge_");
            removeJavascriptInterfaces.invoke(webView, "accessibility");
            removeJavascriptInterfaces.invoke(webView, "accessibilityTraversal");
        } catch (Exception e) {
        }
    }

    private void configureWebView(WebView webView) {
        if (webView == null)
            return;
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        WebSettings settings = webView.getSettings();
        appendUserAgent(settings, getContext());
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        try {
            // The bridge handlers and callHandler depend on JavaScript being on.
            settings.setJavaScriptEnabled(true);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // Pinch zoom is allowed while the on-screen zoom buttons stay hidden.
        settings.setSupportZoom(true);

        settings.setBuiltInZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setGeolocationEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        removeJavascriptInterfaces(webView);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        webView.setWebChromeClient(new WebChromeClient());

        // bridgeClient is installed after the settings, so later page loads go through its URL
        // rules and hooks.
        setBridgeClient(bridgeClient);
    }
}
