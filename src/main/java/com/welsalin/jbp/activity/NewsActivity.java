/*
 * Shows a NewsFragment under a white title bar, with a white status bar and dark status text.
 * onCreate reads the url, the hideTitleBar flag and an optional ex_args bundle from the intent,
 * wires the bar buttons, then adds the fragment or shows the one already restored under the same
 * tag. Each time the fragment is shown it receives a new NewsCallbackAdapter as its title
 * listener.
 */
package com.welsalin.jbp.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.welsalin.jbp.fragment.NewsFragment;
import com.qmsw.app.R;
import com.tallenix.tools.Logger;
import com.tallenix.widget.CustomStatusBar;

public class NewsActivity extends BaseActivity implements View.OnClickListener {
    private static Logger LOG = Logger.forTag(NewsActivity.class.getSimpleName());
    private String url;
    private boolean hideTitleBar;
    private Bundle extraArgs;
    NewsFragment fragment;

    /**
     * Looks up the title view on every call, so it works only after setContentView.
     */
    final void setTitleText(String text) {
        ((TextView) findViewById(R.id.tv_titlebar_text)).setText(text);
    }

    private Fragment createFragment() {
        Bundle args;
        if (this.extraArgs != null) {
            // Copies ex_args so that adding url does not change the intent's own bundle; a url key
            // already inside ex_args is overwritten by the intent's url.
            args = new Bundle(this.extraArgs);
        } else {
            args = new Bundle();
        }
        args.putString("url", this.url);
        Fragment fragment = new NewsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void showFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        // After a configuration change the FragmentManager restores the fragment under this tag,
        // so reusing it avoids stacking a second copy on top of the first.
        Fragment toShow = fm.findFragmentByTag("tag_news");
        if (toShow == null) {
            toShow = createFragment();
            fragmentTransaction.add(R.id.fmcontainer, toShow, "tag_news");
        } else {
            fragmentTransaction.show(toShow);
        }
        // commit runs later, asynchronously, but the listener is set directly on the instance, so
        // setting it does not depend on the transaction having run.
        fragmentTransaction.commit();
        fragment = (NewsFragment) toShow;
        fragment.setTitleListener(new NewsCallbackAdapter(this));
    }

    private void initTitleBar() {
        View titlePanel = findViewById(R.id.titlebar_panel);
        ImageView backBtn = findViewById(R.id.iv_titlebar_back);
        ImageView closeBtn = findViewById(R.id.iv_titlebar_close);

        backBtn.setOnClickListener(this);
        closeBtn.setOnClickListener(this);
        // hideTitleBar defaults to false here, unlike HtmlActivity, where it defaults to true.
        if (hideTitleBar) {
            titlePanel.setVisibility(View.GONE);
        }
        titlePanel.setBackgroundColor(Color.WHITE);

        backBtn.setImageResource(R.drawable.ic_titlebar_back_dark);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_titlebar_back:
                onBackPressed();
                break;
            case R.id.iv_titlebar_close:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CustomStatusBar.setStatusBarBgColor(this, Color.WHITE);
        CustomStatusBar.setStatusBarTextColor(this, true);
        setContentView(R.layout.activity_news);
        // readIntent must run before initTitleBar and showFragment, because both use the fields it
        // sets.
        readIntent();
        initTitleBar();
        showFragment();
    }

    void readIntent() {
        Intent intent = getIntent();
        this.url = intent.getStringExtra("url");
        this.hideTitleBar = intent.getBooleanExtra("hideTitleBar", false);
        this.extraArgs = intent.getBundleExtra("ex_args");
    }
}
