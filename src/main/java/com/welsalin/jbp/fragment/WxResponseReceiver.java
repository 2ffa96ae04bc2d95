/*
 * Keeps the fragment that registered it and, on each broadcast, reads the login JSON from the
 * extra_wxresponse_data string extra and passes it on.
 */
package com.welsalin.jbp.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives a login answer that reached a fragment whose page was already gone
 * (sendWxResponseBroadcast) and hands it to the fragment that registered this receiver.
 */
class WxResponseReceiver extends BroadcastReceiver {
    final WebFragment fragment;

    WxResponseReceiver(WebFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String response = intent.getStringExtra("extra_wxresponse_data");
        // A broadcast without that extra is ignored instead of passing null to handleWxLogin.
        if (response != null) {
            fragment.handleWxLogin(response);
        }
    }
}
