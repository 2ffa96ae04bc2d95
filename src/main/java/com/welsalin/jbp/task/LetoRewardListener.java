package com.welsalin.jbp.task;

import com.vallavan.lib.leto.listener.ILetoAdRewardListener;

/**
 * Forwards the SDK's rewarded-video completion to LetoManager.reportAdReward.
 */
class LetoRewardListener implements ILetoAdRewardListener {
    final LetoManager manager;


    LetoRewardListener(LetoManager manager) {
        this.manager = manager;
    }

    /**
     * 游戏视频奖励回调
     */
    @Override
    public void onVideoAdComplete(String rewardType, String adId) {
        try {
            // The SDK passes rewardType first, while reportAdReward takes adId first, so the
            // arguments are swapped on purpose.
            manager.reportAdReward(adId, rewardType);
        } catch (Exception ex) {
            // Errors are printed and swallowed so they don't propagate back into the SDK's
            // callback.
            ex.printStackTrace();
        }
    }

    /**
     * 游戏视频广告点击回调
     */
    @Override
    public void onVideoAdClick(String rewardType, String adId) {
    }
}
