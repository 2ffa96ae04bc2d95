/*
 * Launch screen without ads: it shows the background image, and after 1.5 seconds StartupHandler's
 * message 1 calls finishStartup, which sets up the game and ad SDKs and opens main. A launch with
 * a scheme stores any invite code first. A launch without a scheme on top of an existing task
 * closes immediately.
 */
package com.welsalin.jbp.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.welsalin.jbp.application.MainApplication;
import com.welsalin.jbp.util.ImageLoader;
import com.welsalin.jbp.util.PrefsStore;
import com.qmsw.app.R;
import com.umeng.analytics.MobclickAgent;
import com.tallenix.jpnative.JPFunc;
import com.tallenix.tools.CacheDirs;
import com.tallenix.tools.Logger;
import com.tallenix.tools.UriUtils;

import java.io.File;

public class StartupActivity extends AppCompatActivity {

    private static Logger LOG = Logger.forTag(StartupActivity.class.getSimpleName());

    /**
     * Counted up by StartupHandler's message 2; reaching 10 triggers message 1.
     */
    int tickCount = 0;

    private Handler handler = new StartupHandler(this);

    private void goToMain() {
        // A link start sets up the game and ad SDKs here, as the splash does before main opens.
        MainApplication app = (MainApplication) getApplicationContext();
        app.initLeto();
        app.initTT();

        // Opens main with the same URL form and extras as the splash screen, with the current time
        // appended as a query parameter.
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("url", JPFunc.ghp(1) + "?time=" + System.currentTimeMillis());
        intent.putExtra("hideTitleBar", true);
        startActivity(intent);
        finish();
    }

    //加载背景图
    private void loadBackground() {
        ImageView iv = findViewById(R.id.iv_bg);
        String imgPath = PrefsStore.getSplashPath(this);
        // Falls back to the bundled asset when no stored image path is set or the file is gone.
        if (!TextUtils.isEmpty(imgPath) && CacheDirs.fileExists(imgPath)) {
            ImageLoader.loadImage(this, Uri.fromFile(new File(imgPath)), iv);
        } else {
            ImageLoader.loadImage(this, Uri.parse("file:///android_asset/img_splash.png"), iv);
        }
    }

    @Override
    public void onBackPressed() {
        //不允许用户回退
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // No scheme and not the task root: finish without showing anything.
        if (handleIntent(getIntent()) == null) {
            if (!isTaskRoot()) {
                finish();
                return;
            }
        }

        setContentView(R.layout.activity_startup);

        //加载背景图
        loadBackground();

        handler.sendEmptyMessageDelayed(1, 1500);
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
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * Returns the scheme. For the app's own scheme it saves the invitecode query value, or an
     * empty string when absent, overwriting any stored code.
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

    /**
     * Package-visible entry point so StartupHandler can reach the private goToMain.
     */
    final void finishStartup() {
        goToMain();
    }
}
