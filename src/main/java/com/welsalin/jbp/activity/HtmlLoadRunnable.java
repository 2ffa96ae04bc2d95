/*
 * Runnable that sets the bridge's activity flag clearHistoryOnFinish before calling its loadUrl,
 * so the flag is already set when loading starts.
 */
package com.welsalin.jbp.activity;

class HtmlLoadRunnable implements Runnable {

    final HtmlActivity.JsBridge bridge;

    HtmlLoadRunnable(HtmlActivity.JsBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public void run() {
        bridge.activity.clearHistoryOnFinish = true;
        bridge.activity.loadUrl();
    }
}
