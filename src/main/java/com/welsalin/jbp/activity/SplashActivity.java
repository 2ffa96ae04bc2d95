/*
 * Launch screen that shows a background image, then after one second sets up the game and ad SDKs
 * and either requests a splash ad or opens the main screen. When the splash ad is enabled, message
 * 1 three seconds later is a fallback that opens main only if no ad callback has arrived.
 * SplashLoadListener sets adCallbackArrived and either opens main or puts the ad view into
 * splashContainer. Coming back after the screen was stopped skips everything and opens main.
 */
package com.welsalin.jbp.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.welsalin.jbp.application.MainApplication;
import com.welsalin.jbp.util.ImageLoader;
import com.welsalin.jbp.util.PrefsStore;
import com.welsalin.jbp.ad.AdSdkHelper;
import com.welsalin.jbp.ad.SafeHandler;
import com.qmsw.app.R;
import com.umeng.analytics.MobclickAgent;
import com.tallenix.jpnative.JPFunc;
import com.tallenix.tools.CacheDirs;
import com.tallenix.tools.Logger;
import com.tallenix.tools.UriUtils;

import java.io.File;

public class SplashActivity extends Activity implements SafeHandler.MessageListener {

    private static Logger LOG = Logger.forTag(SplashActivity.class.getSimpleName());

    final SafeHandler handler = new SafeHandler(this);

    FrameLayout splashContainer;
    private TTAdNative adNative;

    /**
     * Set in onStop, so the next onResume knows the screen was left and goes straight to main.
     */
    private boolean resumedFromBackground;
    /**
     * Set by SplashLoadListener on any ad callback; message 1 checks it so the fallback does not
     * open main after a callback has already handled it.
     */
    boolean adCallbackArrived;

    //加载本地背景图
    private void loadSplashImage() {
        ImageView background = findViewById(R.id.iv_bg);

        String imgPath = PrefsStore.getSplashPath(this);
        // A stored splash image is used only if its path is set and the file still exists;
        // otherwise the bundled asset image is shown.
        if (!TextUtils.isEmpty(imgPath) && CacheDirs.fileExists(imgPath)) {
            ImageLoader.loadImage(this, Uri.fromFile(new File(imgPath)), background);
        } else {
            ImageLoader.loadImage(this, Uri.parse("file:///android_asset/img_splash.png"), background);
        }
    }

    @Override
    public void handleMsg(Message msg) {
        switch (msg.what) {
            case 1:
                if(! adCallbackArrived) { //广告回调未到达时进入主页
                    goToMain();
                }
                break;

            case 2:
                MainApplication app = (MainApplication) getApplicationContext();
                if (app != null) {
                    app.initLeto();
                    app.initTT();
                }

                // The stored config decides whether a splash ad is requested at all.
                if (PrefsStore.getVueConfig(getApplicationContext()).isAdSplashShow()) {
                    loadSplashAd();
                } else {
                    goToMain();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        //不允许用户回退
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A launch with no scheme on top of an existing task closes at once instead of starting
        // the flow again; a launch with a scheme always continues.
        if (handleIntent(getIntent()) == null) {
            if (!isTaskRoot()) {
                finish();
                return;
            }
        }
        setContentView(R.layout.activity_splash);

        //加载本地背景图
        loadSplashImage();

        //广告容器
        splashContainer = findViewById(R.id.splash_container);

        handler.sendEmptyMessageDelayed(2, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        if (resumedFromBackground) {
            // Pending messages are dropped so the delayed SDK setup or the fallback cannot open
            // main again.
            handler.removeCallbacksAndMessages(null);
            goToMain();
        }
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        resumedFromBackground = true;
    }

    /**
     * The fallback is scheduled even when creating the ad loader throws, so the screen still moves
     * on after 3000 ms.
     */
    private void loadSplashAd() {
        try {
            adNative = AdSdkHelper.getAdManager().createAdNative(this);
            requestSplashAd();
        } catch (Exception e) {
            e.printStackTrace();
        }

        //开屏广告请求超时后进入主页
        handler.sendEmptyMessageDelayed(1, 3000);
    }

    /**
     * The SDK is given 3000 ms to load, the same delay as the fallback message 1.
     */
    private void requestSplashAd() {
        String codeId = "YOUR_SPLASH_CODE_ID";

        //创建广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .build();

        //请求开屏广告
        adNative.loadSplashAd(adSlot, new SplashLoadListener(this), 3000);

    }

    /**
     * Returns the intent's scheme, or null for a null intent. For the app's own scheme the
     * invitecode query value is saved; a missing or empty code saves an empty string, replacing
     * any earlier code.
     */
    private String handleIntent(Intent intent) {
        if (intent == null) {
            return null;
        }
        String scheme = intent.getScheme();
        if ("androidjbphelper".equals(scheme)) {
            Uri uri = intent.getData();
            String inviteCode = null;
            if (uri != null) {
                inviteCode = UriUtils.getQueryParams(uri.toString()).get("invitecode");
            }
            if (!TextUtils.isEmpty(inviteCode)) {
                PrefsStore.saveInviteCode(getApplicationContext(), inviteCode);
            } else {
                PrefsStore.saveInviteCode(getApplicationContext(), "");
            }
        }
        return scheme;
    }

    final void goToMain() {
        Intent intent = new Intent(this, MainActivity.class);
        // The current time in milliseconds is appended as a time query parameter, so each launch
        // builds a distinct URL.
        intent.putExtra("url", JPFunc.ghp(1) + "?time=" + System.currentTimeMillis());
        intent.putExtra("hideTitleBar", true);
        startActivity(intent);

        splashContainer.removeAllViews();
        finish();
    }
}
