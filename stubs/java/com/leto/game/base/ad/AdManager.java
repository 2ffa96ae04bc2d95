/*
 * Stand-in for the game SDK's ad manager (com.leto.game.base.ad.AdManager), which no registry
 * serves: a plain ad manager that lets VideoAdView run. It notes each ad event in the log.
 */
package com.leto.game.base.ad;

import android.content.Context;
import android.util.Log;

public class AdManager {
    private static final String TAG = "AdManager";
    private static final AdManager INSTANCE = new AdManager();

    public static AdManager getInstance() {
        return INSTANCE;
    }

    public void onAdExpose(Context context) {
        Log.d(TAG, "ad exposed");
    }

    public void onAdShow(Context context) {
        Log.d(TAG, "ad shown");
    }

    public void onDownloadStart(Context context) {
        Log.d(TAG, "download started");
    }

    public void onDownloadComplete(Context context, String filePath) {
        Log.d(TAG, "download complete: " + filePath);
    }

    public void onInstallComplete(Context context) {
        Log.d(TAG, "install complete");
    }

    public void onAppOpen(Context context) {
        Log.d(TAG, "app opened");
    }
}
