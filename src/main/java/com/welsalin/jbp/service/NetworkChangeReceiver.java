/*
 * Records in a per-instance flag whether the network was available when each broadcast arrived.
 */
package com.welsalin.jbp.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tallenix.tools.Logger;
import com.tallenix.tools.NetworkUtils;

public class NetworkChangeReceiver extends BroadcastReceiver {
    private static Logger logger = Logger.forTag(NetworkChangeReceiver.class.getSimpleName());
    /**
     * Overwritten on every broadcast. True when NetworkUtils reports an available network.
     */
    private boolean connected;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            connected = true;
        } else {
            connected = false;
        }
    }
}
