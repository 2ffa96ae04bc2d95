/*
 * Runs a reader web app in NeReadWebView and tracks which book is open so that ReaderRewardManager
 * can time the reading. Every URL the view reports reaches handleUrl through onLoadUrl: entering a
 * book path starts a manager for that book, switching books stops it and starts it again, and
 * leaving book paths stops it. onPause, onResume and onDestroy forward to the manager's timer.
 * Theme changes reach the page through postTheme on the UI thread, while the package-static
 * callPostTheme and callApplyTheme give same-package classes access to the web view and the title
 * bar.
 */
package com.welsalin.jbp.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.welsalin.jbp.entity.AccountData;
import com.welsalin.jbp.reward.ReaderRewardManager;
import com.welsalin.jbp.util.PrefsStore;
import com.welsalin.jbp.view.NeReadWebView;
import com.netease.readwap.IReadWapCallback;
import com.netease.readwap.IRegisterNativeFunctionCallback;
import com.qmsw.app.R;
import com.tallenix.tools.Logger;
import com.tallenix.tools.UriUtils;
import com.tallenix.widget.CustomStatusBar;

import io.jsonwebtoken.JwtBuilder;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ReaderActivity extends BaseActivity implements View.OnClickListener, NeReadWebView.LoadUrlListener {
    private static Logger LOG = Logger.forTag(ReaderActivity.class.getSimpleName());
    private NeReadWebView webView;
    private View titleLine;
    private View titleBar;
    private TextView titleText;
    private IReadWapCallback readCallback = new ReaderCallbackAdapter(this);
    private IRegisterNativeFunctionCallback nativeCallback = new ReaderFunctionCallbackAdapter(this);
    /**
     * Id of the book being timed, or null outside a book; handleUrl keeps it in step with
     * rewardManager.
     */
    String bookId = null;
    ReaderRewardManager rewardManager;

    /**
     * Drops the manager, so the next startReward creates a new one, and posts the light page theme
     * even when no manager existed.
     */
    private void stopReward() {
        if (this.rewardManager != null) {
            this.rewardManager.stopTimer();
            this.rewardManager = null;
        }
        postTheme(false);
    }

    private void applyTheme(boolean black) {
        if (black) {
            this.titleBar.setBackgroundColor(Color.BLACK);
            this.titleText.setTextColor(ContextCompat.getColor(this.context, R.color.txt_gray));
            this.titleLine.setBackgroundColor(ContextCompat.getColor(this.context, R.color.txt_black));
            return;
        }
        this.titleBar.setBackgroundColor(Color.WHITE);
        this.titleText.setTextColor(Color.BLACK);
        this.titleLine.setBackgroundColor(ContextCompat.getColor(this.context, R.color.line_gray));
    }

    /**
     * Empty URLs are ignored, and book URLs without a valid id change nothing. For example, moving
     * from book A to book B stops A's manager, which posts the light theme, then starts B, which
     * posts the stored theme again.
     */
    private void handleUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            if (url.contains("/reader/book/")) {
                String currentBook = extractBookId(UriUtils.getPath(url));
                if (currentBook == null) {
                    return;
                }
                if (this.bookId == null) {
                    this.bookId = currentBook;
                    startReward();
                } else if (!this.bookId.equals(currentBook)) {
                    stopReward();
                    this.bookId = currentBook;
                    startReward();
                }
            } else if (this.bookId != null) {
                this.bookId = null;
                stopReward();
            }
        }
    }

    private void startLoad(String home) {
        String token = null;
        AccountData account = PrefsStore.getAccount(this.context);
        // A token is signed only when a stored account has a user id, prefixed with mlb_;
        // otherwise, or when createToken fails, the view loads with a null token.
        if (account != null && !TextUtils.isEmpty(account.getUserId())) {
            token = createToken("mlb_" + account.getUserId());
        }
        this.webView.startLoad(home, "YOUR_APP_KEY", token);
    }

    private void bindViews() {
        this.titleBar = findViewById(R.id.titlebar_panel);
        this.titleLine = findViewById(R.id.titlebar_line);
        this.titleText = findViewById(R.id.tv_titlebar_text);
        this.titleText.setOnClickListener(this);
    }

    private void setupWebView() {
        this.webView = findViewById(R.id.readwebView);
        this.webView.setReadWapCallback(this.readCallback);
        this.webView.registerNativeFunction("customFunction", this.nativeCallback);
        this.webView.setLoadUrlListener(this);
    }

    private void pauseReward() {
        if (this.rewardManager != null) {
            this.rewardManager.pauseTimer();
        }
    }

    private void resumeReward() {
        if (this.rewardManager != null) {
            this.rewardManager.resumeTimer();
        }
    }

    private void startReward() {
        if (this.bookId != null) {
            if (this.rewardManager == null) {
                this.rewardManager = new ReaderRewardManager();
            }
            // Reuses an existing manager, loads the rules for the current book, then posts the
            // theme saved in preferences.
            this.rewardManager.loadRules(this.bookId);
            postTheme(PrefsStore.isReaderTheme(this.context));
        }
    }

    public String extractBookId(String path) {
        if (path == null) {
            return null;
        }
        try {
            // skip the "/reader/book/" prefix; the book id is the next path segment
            String[] segments = path.substring(13).split("/|\\?");
            // Accepts the first segment after the prefix only if it has more than 20 characters.
            // For example, /reader/book/<22-char id>/3 returns that id, while /reader/book/list
            // returns null. A path shorter than the prefix throws inside substring, and that also
            // returns null.
            if (segments != null && segments.length > 0 && segments[0].length() > 20) {
                return segments[0];
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Builds a compact HS256 JWT carrying appKey and uid claims, a typ header and an issued-at
     * time. The key handed to the library is the Base64 text of the secret string, and any
     * exception returns null.
     */
    public String createToken(String uid) {
        try {
            Map<String, Object> claims = new HashMap<>();
            claims.put("appKey", "YOUR_APP_KEY");
            claims.put("uid", uid);
            String signKey = Base64.encodeToString("YOUR_APP_SECRET".getBytes(), Base64.DEFAULT);
            JwtBuilder jwt = Jwts.builder();
            jwt.setClaims(claims);
            jwt.setHeaderParam("typ", "JWT");
            jwt.signWith(SignatureAlgorithm.HS256, signKey);
            // setClaims replaces the whole claim set, so issued-at must be added after it or it
            // would be lost.
            jwt.setIssuedAt(new Date());
            return jwt.compact();
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    @Override
    public void onClick(View v) {
        // Tapping the title text closes the screen.
        if (v.getId() == R.id.tv_titlebar_text) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CustomStatusBar.setStatusBarBgColor(this, Color.WHITE);
        CustomStatusBar.setStatusBarTextColor(this, true);
        setContentView(R.layout.activity_reader);
        bindViews();
        setupWebView();
        String url = null;
        if (getIntent() != null) {
            url = getIntent().getStringExtra("url");
        }
        if (TextUtils.isEmpty(url)) {
            // Falls back to the reader's home URL when no url extra is given.
            url = "https://h5sdk.yuedu.163.com";
        }
        startLoad(url);
        // The title bar always starts light; the stored theme is posted only once a book starts
        // through startReward.
        applyTheme(false);
    }

    @Override
    protected void onDestroy() {
        stopReward();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK || !this.webView.canGoBack()) {
            return super.onKeyDown(keyCode, event);
        }
        this.webView.goBack();
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The timer, when a manager exists, follows the activity's foreground state through these
        // pause and resume calls.
        pauseReward();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumeReward();
    }

    @Override
    public void onLoadUrl(String url) {
        handleUrl(url);
    }

    public static void start(Activity from, String url) {
        Intent intent = new Intent(from, ReaderActivity.class);
        intent.putExtra("url", url);
        from.startActivity(intent);
    }

    final void applyStatusBar(boolean black) {
        // The dark theme pairs a black status bar with light text, and the light theme pairs white
        // with dark text.
        if (black) {
            CustomStatusBar.setStatusBarBgColor(this, Color.BLACK);
        } else {
            CustomStatusBar.setStatusBarBgColor(this, Color.WHITE);
        }
        CustomStatusBar.setStatusBarTextColor(this, !black);
    }

    // 供同包回调类调用：把主题发给阅读页 / 更新标题栏
    static void callPostTheme(ReaderActivity activity, boolean black) {
        // Reads the private webView field for same-package callers, so it must run after
        // setupWebView.
        activity.webView.setTheme(black);
    }

    static void callApplyTheme(ReaderActivity activity, boolean black) {
        activity.applyTheme(black);
    }

    private void postTheme(boolean black) {
        // Posts the theme to the UI thread through ReaderThemeRunnable and skips it once the
        // activity is finishing.
        if (!isFinishing()) {
            runOnUiThread(new ReaderThemeRunnable(this, black));
        }
    }
}
