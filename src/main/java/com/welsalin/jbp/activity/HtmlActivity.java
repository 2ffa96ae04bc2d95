/*
 * Hosts one web page in a WebView, with the URL, title text, title-bar visibility, bar color and
 * status-bar text shade taken from the extras that start writes. onCreate reads the extras and
 * styles the status bar, then builds the title bar, configures the WebView and loads the URL; that
 * order matters because the later steps use views that exist only after setContentView.
 * PageWebViewClient hands links with other schemes to external apps and swaps in a bundled error
 * page when a load fails offline. TitleChromeClient copies the page title into the bar when no
 * title was passed, and JsBridge lets page script ask for a reload.
 */
package com.welsalin.jbp.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.qmsw.app.R;
import com.tallenix.tools.Logger;
import com.tallenix.tools.NetworkUtils;
import com.tallenix.tools.Parsers;
import com.tallenix.widget.CustomStatusBar;

public class HtmlActivity extends BaseActivity implements View.OnClickListener {
    private static Logger LOG = Logger.forTag(HtmlActivity.class.getSimpleName());
    private WebView webView;
    private String url;
    /**
     * Package-visible flag that onPageFinished uses once: when it is set, the next finished load
     * clears the back stack and the flag goes back to false.
     */
    boolean clearHistoryOnFinish = false;
    private TextView titleView;
    /**
     * Set in onCreate only when the launch intent carried no title, so that TitleChromeClient
     * shows the page's own title instead.
     */
    private boolean useWebTitle = false;

    private void initWebView() {
        this.webView = findViewById(R.id.webview);
        this.webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Exposes JsBridge to page script under the name jbpJsCall; only its methods marked
        // @JavascriptInterface can be called from JavaScript.
        this.webView.addJavascriptInterface(new JsBridge(), "jbpJsCall");
        WebSettings settings = this.webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setBlockNetworkImage(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets an HTTPS page load some HTTP subresources instead of
            // blocking all mixed content; the setting exists only from API 21.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        this.webView.setWebChromeClient(new TitleChromeClient());
        this.webView.setWebViewClient(new PageWebViewClient());
    }

    private void loadErrorPage() {
        // Loading the bundled asset replaces the current page, and onPageFinished recognizes this
        // exact URL and clears history so Back cannot return to the failed page.
        this.webView.loadUrl("file:///android_asset/weberror_zh.html");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_titlebar_back:
                onBackPressed();
                return;
            case R.id.iv_titlebar_close:
                finish();
                return;
            default:
                return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String title = null;
        super.onCreate(savedInstanceState);
        // Defaults used only when there is no launch intent: title bar hidden and light status-bar
        // text. When an intent exists but lacks the extra, dark text is the default instead.
        boolean hideTitleBar = true;
        int color = 0;
        boolean isStatusBarTextDark = false;
        Intent intent = getIntent();
        if (intent != null) {
            this.url = intent.getStringExtra("url");
            title = intent.getStringExtra("ex_text");
            hideTitleBar = intent.getBooleanExtra("hideTitleBar", true);
            color = Parsers.parseColorSafely(intent.getStringExtra("ex_bgcolor"));
            isStatusBarTextDark = intent.getBooleanExtra("ex_statustextdark", true);
        }
        // Only a missing title extra switches to the page title; an empty string still counts as a
        // fixed title.
        if (title == null) {
            this.useWebTitle = true;
        }
        CustomStatusBar.setStatusBarBgColor(this, color);
        CustomStatusBar.setStatusBarTextColor(this, isStatusBarTextDark);
        // setContentView must come before initTitleBar, which looks up views in the inflated
        // layout, and initWebView must come before loadUrl, which uses the webView field.
        setContentView(R.layout.activity_html);
        initTitleBar(title, hideTitleBar, color, isStatusBarTextDark);
        initWebView();
        loadUrl();
    }

    @Override
    protected void onDestroy() {
        if (this.webView != null) {
            this.webView.destroy();
        }
        this.webView = null;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the WebView history while there is any; otherwise, and for every other key,
        // the default handling runs, which closes the activity on Back.
        if (keyCode != KeyEvent.KEYCODE_BACK || !this.webView.canGoBack()) {
            return super.onKeyDown(keyCode, event);
        }
        this.webView.goBack();
        return true;
    }

    protected void loadUrl() {
        // A missing or empty URL leaves the WebView blank, and nothing loads once the activity is
        // finishing.
        if (!TextUtils.isEmpty(this.url) && !isFinishing()) {
            this.webView.loadUrl(this.url);
        }
    }

    /**
     * Derives the divider color under the title bar by scaling HSV brightness to 95% (1.0 becomes
     * 0.95, 0.5 becomes 0.475) while hue and saturation stay the same. HSVToColor without an alpha
     * argument returns an opaque color, and any exception returns the input unchanged.
     */
    private int darkenColor(int color) {
        try {
            float[] hsv = new float[3];
            Color.colorToHSV(color, hsv);
            hsv[2] = hsv[2] * 0.95f;
            return Color.HSVToColor(hsv);
        } catch (Exception e) {
            return color;
        }
    }

    /**
     * Writes exactly the extras onCreate reads. A null title makes the page title drive the bar,
     * and bgColor is a color string that onCreate parses.
     */
    public static void start(Activity from, String url, boolean hideTitleBar, String title, String bgColor, boolean statusTextDark) {
        Intent intent = new Intent(from, HtmlActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("ex_text", title);
        intent.putExtra("hideTitleBar", hideTitleBar);
        intent.putExtra("ex_bgcolor", bgColor);
        intent.putExtra("ex_statustextdark", statusTextDark);
        from.startActivity(intent);
    }

    private void initTitleBar(String title, boolean hideTitleBar, int bgColor, boolean isStatusBarTextDark) {
        View titlePanel = findViewById(R.id.titlebar_panel);
        this.titleView = findViewById(R.id.tv_titlebar_text);
        ImageView backBtn = findViewById(R.id.iv_titlebar_back);
        ImageView closeBtn = findViewById(R.id.iv_titlebar_close);
        View titleLine = findViewById(R.id.titlebar_line);
        // A null title shows empty text until TitleChromeClient fills it in.
        this.titleView.setText(title);
        if (hideTitleBar) {
            titlePanel.setVisibility(View.GONE);
        }
        titlePanel.setBackgroundColor(bgColor);
        titleLine.setBackgroundColor(darkenColor(bgColor));
        // The status-bar text flag also chooses the title color and back icon so they match it:
        // black text and the dark arrow, or white text and the light arrow.
        if (isStatusBarTextDark) {
            this.titleView.setTextColor(ContextCompat.getColor(this.context, R.color.txt_black));
            backBtn.setImageResource(R.drawable.ic_titlebar_back_dark);
        } else {
            this.titleView.setTextColor(Color.WHITE);
            backBtn.setImageResource(R.drawable.ic_titlebar_back);
        }
        backBtn.setOnClickListener(this);
        closeBtn.setOnClickListener(this);
    }

    class PageWebViewClient extends WebViewClient {
        @Override
        @TargetApi(Build.VERSION_CODES.M)
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // The page is replaced by the error asset only when the device has no network; other
            // load errors, including failed subresources, leave the page as it is. This overload
            // is delivered from API 23.
            if (!NetworkUtils.isNetworkAvailable(HtmlActivity.this.context)) {
                HtmlActivity.this.loadErrorPage();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // History is cleared after the error page finishes, so Back cannot return to it or to
            // the failed URL, and also after a load flagged by clearHistoryOnFinish.
            if (TextUtils.equals("file:///android_asset/weberror_zh.html", url) || HtmlActivity.this.clearHistoryOnFinish) {
                HtmlActivity.this.clearHistoryOnFinish = false;
                HtmlActivity.this.webView.clearHistory();
            }
        }

        @Override
        @TargetApi(Build.VERSION_CODES.N)
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // The API 24 overload delegates to the string version so that both paths follow one
            // rule.
            return shouldOverrideUrlLoading(view, request.getUrl().toString());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Any URL starting with http, which also covers https, goes to the default so the
            // WebView loads it. Other schemes never load in place: one specific prefix is dropped
            // silently, and the rest are sent to an external app.
            if (!url.startsWith("https") && !url.startsWith("http")) {
                if (url.startsWith("pinduoduo")) {
                    return true;
                }
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // Limits the implicit VIEW intent to activities that declare themselves
                    // BROWSABLE, with no explicit component or selector.
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    HtmlActivity.this.startActivity(intent);
                    return true;
                } catch (ActivityNotFoundException ex) {
                    ex.printStackTrace();
                    return true;
                }
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void doUpdateVisitedHistory(WebView webView, String url, boolean isReload) {
        }
    }

    class TitleChromeClient extends WebChromeClient {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            try {
                // Applies the page title only when onCreate found no title extra; any exception
                // while updating the view is ignored.
                if (HtmlActivity.this.useWebTitle) {
                    HtmlActivity.this.titleView.setText(title);
                }
            } catch (Exception e) {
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

    public class JsBridge {
        // Outer activity, used by HtmlLoadRunnable
        final HtmlActivity activity = HtmlActivity.this;


        @JavascriptInterface
        public void jsReloadWebPage() {
            // Page script calls this method off the UI thread. When the device is offline a toast
            // is shown; otherwise the bridge is handed to HtmlLoadRunnable, which runs on the UI
            // thread.
            if (!NetworkUtils.isNetworkAvailable(HtmlActivity.this.context)) {
                Toast.makeText(HtmlActivity.this.context, R.string.prompt_network_unavailable, Toast.LENGTH_SHORT).show();
            } else {
                HtmlActivity.this.runOnUiThread(new HtmlLoadRunnable(this));
            }
        }
    }
}
