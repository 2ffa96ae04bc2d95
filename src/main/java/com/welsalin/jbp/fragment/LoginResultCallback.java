/*
 * Routes a successful login's JSON to the fragment: straight into handleWxLogin while its web view
 * exists, otherwise out as a broadcast for WxResponseReceiver. A failure does nothing.
 */
package com.welsalin.jbp.fragment;

import com.welsalin.jbp.net.ResultCallback;

class LoginResultCallback implements ResultCallback<String> {
    final WebFragment fragment;
    LoginResultCallback(WebFragment webFragment) {
        this.fragment = webFragment;
    }
    @Override
    public void onSuccess(String accountJson, String message) {
        if (fragment.webView == null) {
            fragment.sendWxResponseBroadcast(accountJson);
        } else {
            fragment.handleWxLogin(accountJson);
        }
    }

    @Override
    public void onFailure(int code, String message) {

    }
}
