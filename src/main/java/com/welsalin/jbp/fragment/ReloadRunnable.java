/*
 * Runs on the UI thread to reload the news page, after flagging the fragment so its history is
 * cleared once loading finishes.
 */
package com.welsalin.jbp.fragment;

class ReloadRunnable implements Runnable {
    final NewsFragment.JsInterface host;
    ReloadRunnable(NewsFragment.JsInterface jsInterface) {
        this.host = jsInterface;
    }

    @Override
    public void run() {
        host.newsFragment.clearHistoryOnFinish = true;
        host.newsFragment.loadUrl();
    }
}
