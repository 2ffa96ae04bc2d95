/*
 * Stand-in for the ByteDance ad SDK's reward video (com.bytedance.sdk.openadsdk.TTRewardVideoAd):
 * shown, it plays through its callbacks on the main thread (show, reward with the slot's reward
 * name and amount, complete, close). It advertises no app, so nothing downloads.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class TTRewardVideoAd {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final AdSlot slot;
    private RewardAdInteractionListener listener;

    TTRewardVideoAd(AdSlot slot) {
        this.slot = slot;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void setDownloadListener(TTAppDownloadListener downloadListener) {
    }

    /**
     * The activity is ignored and no video plays: all callbacks run together in one main-thread
     * turn, unlike the SDK, which shows the ad and calls them as playback goes.
     */
    public void showRewardVideoAd(Activity activity) {
        RewardAdInteractionListener l = listener;
        if (l == null) {
            return;
        }
        main.post(() -> {
            l.onAdShow();
            l.onRewardVerify(true, slot.rewardAmount, slot.rewardName);
            l.onVideoComplete();
            l.onAdClose();
        });
    }

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName);

        void onSkippedVideo();
    }
}
