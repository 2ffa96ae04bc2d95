/*
 * Reaches the splash activity through the SplashLoadListener that created it, so both exit
 * callbacks go the same goToMain way; showing the ad needs no action.
 */
package com.welsalin.jbp.activity;

import android.view.View;

import com.bytedance.sdk.openadsdk.TTSplashAd;

/**
 * The splash ad's end, skipped or timed out, opens main.
 */
class SplashInteractionListener implements TTSplashAd.AdInteractionListener {

    final SplashLoadListener listener;

    SplashInteractionListener(SplashLoadListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAdShow(View view, int type) {
    }

    @Override
    public void onAdSkip() {
        listener.activity.goToMain();
    }

    @Override
    public void onAdTimeOver() {
        listener.activity.goToMain();
    }
}
