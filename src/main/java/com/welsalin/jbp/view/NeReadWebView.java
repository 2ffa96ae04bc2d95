/*
 * ReadWebView that tells an optional listener about navigation. goBack reports the marker
 * "customstop", loadUrl reports the page shown before the new load starts, and
 * shouldOverrideUrlLoading reports the target link before deferring to the superclass.
 */
package com.welsalin.jbp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.netease.readwap.view.ReadWebView;
import com.tallenix.tools.Logger;

public class NeReadWebView extends ReadWebView {

    private static Logger LOG = Logger.forTag(NeReadWebView.class.getSimpleName());

    private LoadUrlListener loadUrlListener;

    @Override
    public void goBack() {
        if (loadUrlListener != null) {
            // Sent before going back, in place of a URL.
            loadUrlListener.onLoadUrl("customstop");
        }
        super.goBack();
    }

    @Override
    public void loadUrl(String url) {
        if (loadUrlListener != null) {
            // Passes getUrl, the current page, not the url argument, and does so before
            // super.loadUrl runs.
            loadUrlListener.onLoadUrl(getUrl());
        }
        super.loadUrl(url);
    }

    public void setLoadUrlListener(LoadUrlListener loadUrlListener) {
        this.loadUrlListener = loadUrlListener;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {

        if (loadUrlListener != null) {
            loadUrlListener.onLoadUrl(url);
        }

        // The result comes from ReadWebView unchanged; the listener only observes.
        return super.shouldOverrideUrlLoading(webView, url);
    }


    public NeReadWebView(Context context) {
        super(context);
    }

    public NeReadWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NeReadWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    public interface LoadUrlListener {
        public void onLoadUrl(String url);
    }

}
