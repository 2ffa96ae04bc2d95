package com.welsalin.jbp.fragment;

import com.welsalin.jbp.net.ResultCallback;

class StringResultCallback implements ResultCallback<String> {
    final WebFragment fragment;
    StringResultCallback(WebFragment webFragment) {
        this.fragment = webFragment;
    }
    @Override
    public void onSuccess(String dataJson, String noMeaning) {
        if (fragment.webView == null) {
            fragment.sendWxResponseBroadcast(dataJson);
        } else {
            fragment.handleWxLogin(dataJson);
        }
    }

    @Override
    public void onFailure(int code, String message) {

    }
}
