/*
 * Hosts a WebView that loads the URL passed in the fragment arguments and runs a RewardManager
 * timer alongside it. onCreateView inflates the layout and configures the WebView.
 * onActivityCreated reads the "url" and "ex_data" arguments, loads the page and starts the reward
 * timer, which onPause, onResume and onDestroyView then pause, resume and stop. Page scripts can
 * call jbpJsCall.jsReloadWebPage, which posts a ReloadRunnable to the UI thread; it sets
 * clearHistoryOnFinish so the history is cleared once the reloaded page finishes. Title changes go
 * to an optional TitleListener, and when the network is lost a bundled error page replaces the
 * content.
 */
package com.welsalin.jbp.fragment;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.welsalin.jbp.application.MainApplication;
import com.welsalin.jbp.reward.RewardManager;
import com.qmsw.app.R;
import com.tallenix.tools.Logger;
import com.tallenix.tools.NetworkUtils;

public class NewsFragment extends BaseFragment {
    private static Logger logger = Logger.forTag(NewsFragment.class.getSimpleName());

    /**
     * Stays empty until onActivityCreated reads the arguments. loadUrl does nothing while it is
     * empty or null.
     */
    private String url = "";
    private String exData;
    private View rootView;
    private WebView webView;
    private RewardManager rewardManager;

    /**
     * Optional listener, set through setTitleListener and notified from
     * TitleChromeClient.onReceivedTitle.
     */
    private TitleListener titleListener;

    // Set before a reload so the history is cleared once the page has finished loading
    boolean clearHistoryOnFinish = false;

    /**
     * Runs from onCreateView before the first load, so the JavaScript bridge and both clients are
     * in place before any page runs. Page scripts see the bridge as jbpJsCall.
     */
    private void initWebView() {
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        webView.addJavascriptInterface(new JsInterface(), "jbpJsCall");

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setBlockNetworkImage(false);
        // Mixed-content mode and per-WebView third-party cookies exist only from API 21. Older
        // devices fall back to the global accept-cookie switch below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        } else {
            CookieManager.getInstance().setAcceptCookie(true);
        }
        webView.setWebChromeClient(new TitleChromeClient());
        webView.setWebViewClient(new ErrorAwareWebViewClient());
    }

    /**
     * Loads the bundled error asset. onPageFinished matches this exact URL and clears the history
     * once the page has loaded.
     */
    private void loadErrorPage() {
        webView.loadUrl("file:///android_asset/weberror_zh.html");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        // getArguments() is used without a null check, so the fragment must be created with an
        // arguments bundle. A missing "url" key leaves url null, which loadUrl treats the same as
        // empty.
        url = bundle.getString("url");
        exData = bundle.getString("ex_data");

        loadUrl();
        // A manager is created only when none exists. onDestroyView sets it to null, so each new
        // view gets a fresh manager, started with exData.
        if (rewardManager == null) {
            rewardManager = new RewardManager();
        }
        rewardManager.start(exData);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // appContext is set here because this class's onCreateView never calls
        // BaseFragment.onCreateView, where it would otherwise be set.
        appContext = MainApplication.getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent, and the root is returned for the framework to
        // attach.
        rootView = inflater.inflate(R.layout.fragment_news, null);
        webView = rootView.findViewById(R.id.webview);
        initWebView();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Stops the timer and drops the manager. After that, the null checks in onPause and
        // onResume make those methods do nothing.
        if (rewardManager != null) {
            rewardManager.stopTimer();
            rewardManager = null;
        }
        // Detaches the root view from its parent before the WebView inside it is destroyed.
        if (rootView != null && rootView.getParent() != null) {
            ((ViewGroup)rootView.getParent()).removeView(rootView);
        }
        // webView is null from here on. loadUrl and onPageFinished dereference it, so they must
        // not run after the view is destroyed.
        webView.destroy();
        webView = null;
        super.onDestroyView();
    }

    public interface TitleListener {
        void onTitleChanged(String title);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (rewardManager != null) {
            rewardManager.pauseTimer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (rewardManager != null) {
            rewardManager.resumeTimer();
        }
    }

    /**
     * Protected, which also gives package access, so ReloadRunnable and page callbacks can trigger
     * a reload. With an empty URL or a finishing activity it returns without doing anything.
     */
    protected void loadUrl() {
        if (TextUtils.isEmpty(url)) {
            return ;
        }
        if (getActivity().isFinishing()) {
            return ;
        }
        webView.loadUrl(url);
    }

    /**
     * WebView calls these methods on a background thread, not the UI thread, which is why the
     * reload is posted through runOnUiThread.
     */
    public class JsInterface {
        // Outer fragment, used by ReloadRunnable
        final NewsFragment newsFragment = NewsFragment.this;

        @JavascriptInterface
        public void jsReloadWebPage() {
            // Without a network, the page only gets a toast and stays as it is. With a network,
            // the reload runs on the UI thread and the history is cleared once it finishes.
            if (!NetworkUtils.isNetworkAvailable(appContext)) {
                Toast.makeText(appContext, R.string.prompt_network_unavailable, Toast.LENGTH_SHORT).show();
            } else {
                getActivity().runOnUiThread(new ReloadRunnable(this));
            }
        }
    }

    /**
     * Only forwards titles. The alert and confirm overrides keep WebChromeClient's default
     * handling.
     */
    class TitleChromeClient extends WebChromeClient {

        @Override
        public void onReceivedTitle(WebView view, String title) {
            if (titleListener != null) {
                titleListener.onTitleChanged(title);
            }
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            return super.onJsConfirm(view, url, message, result);
        }
    }

    /**
     * Routes both the old and the new error callbacks, and both the old and the new URL-override
     * callbacks, to the string-based versions so each behaves the same on every API level.
     */
    class ErrorAwareWebViewClient extends WebViewClient {
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The error page is shown only when the device has no network. Errors that happen
            // while online leave the WebView's own output in place.
            if (!NetworkUtils.isNetworkAvailable(appContext)) {
                loadErrorPage();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap bitmap) {
            super.onPageStarted(view, url, bitmap);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Clears the history after the error page loads, or after a reload that set the flag.
            // The flag is reset so that later navigation keeps its history.
            if (TextUtils.equals("file:///android_asset/weberror_zh.html", url) || clearHistoryOnFinish) {
                clearHistoryOnFinish = false;
                webView.clearHistory();
            }
        }

        @Override
        public void onLoadResource(WebView view, String url) {
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Any URL that does not start with http, which also covers https, is sent to the
            // system as a browsable VIEW intent, for example an app-scheme link. Clearing the
            // component and selector leaves resolution to the URI. Returning true keeps the
            // WebView from loading the URL, even when no app can handle it.
            if (!url.startsWith("https") && !url.startsWith("http")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // 防止没有安装的情况
                    e.printStackTrace();
                }
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // On API 23 and later this overload is called instead; it forwards to the
            // four-argument version so the network check lives in one place.
            onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // The API 24 and later entry point, reduced to the string overload so scheme handling
            // is the same on every version.
            return shouldOverrideUrlLoading(view, request.getUrl().toString());
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        }
    }

    /**
     * Can be set at any time. Titles received while it is null are dropped.
     */
    public void setTitleListener(TitleListener titleListener) {
        this.titleListener = titleListener;
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void handleNewIntent(Intent intent) {
    }
}
