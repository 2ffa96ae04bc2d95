/*
 * Stand-in for the NetEase JS bridge library (com.netease.jsbridge), which no registry serves:
 * a small working bridge written for this project.
 */
package com.netease.jsbridge;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebViewClient of a BridgeWebView: navigation, page end and load errors reach the overridable
 * bridge hooks, and every loaded page gets the page side of the bridge.
 */
public class BridgeWebViewClient extends WebViewClient {

    public boolean shouldOverrideUrl(WebView webView, String url) {
        return false;
    }

    public void onPageLoaded(WebView webView, String url) {
        if (webView instanceof BridgeWebView) {
            ((BridgeWebView) webView).injectPageBridge();
        }
    }

    public void onLoadError(WebView view, int errorCode, String description, String failingUrl) {
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return shouldOverrideUrl(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        onPageLoaded(view, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        onLoadError(view, errorCode, description, failingUrl);
    }
}
