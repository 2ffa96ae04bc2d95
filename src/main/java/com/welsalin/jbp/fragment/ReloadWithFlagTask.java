/*
 * Reloads the WebFragment that owns a JsBridge, after flagging it to clear its history once the
 * page finishes loading.
 */
package com.welsalin.jbp.fragment;

class ReloadWithFlagTask implements Runnable  {
    final WebFragment.JsBridge host;
    ReloadWithFlagTask(WebFragment.JsBridge bridge) {
        this.host = bridge;
    }

    @Override
    public void run() {
        host.webFragment.clearHistoryOnFinish = true;
        host.webFragment.loadUrl();
    }
}
