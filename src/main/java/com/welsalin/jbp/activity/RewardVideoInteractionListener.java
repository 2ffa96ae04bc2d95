/*
 * Reacts to playback events of the loaded reward video. Closing the ad closes the reward screen. A
 * verified reward shows a long toast naming the reward, but only when the rules set a positive
 * alert duration. All other events are ignored.
 */
package com.welsalin.jbp.activity;

import android.widget.Toast;

import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.welsalin.jbp.task.ToastHelper;

class RewardVideoInteractionListener implements TTRewardVideoAd.RewardAdInteractionListener {

    final RewardVideoLoadListener listener;

    RewardVideoInteractionListener(RewardVideoLoadListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAdShow() {
    }

    @Override
    public void onAdVideoBarClick() {
    }

    @Override
    public void onAdClose() {
        listener.activity.finish();
    }

    //视频播放完成回调
    @Override
    public void onVideoComplete() {
    }

    @Override
    public void onVideoError() {
    }

    //奖励验证回调，rewardVerify：是否有效，rewardAmount：奖励数量，rewardName：奖励名称
    @Override
    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
        if (rewardVerify) {
            // The amount and name come from the rules stored on the activity, not from this
            // callback's arguments.
            if(listener.activity.alertDuration > 0) {
                //显示Toast
                String msg = "恭喜您获得" + listener.activity.rewardAmount + listener.activity.rewardName;
                ToastHelper.getInstance().showToast(msg, Toast.LENGTH_LONG);
            }
        }
    }

    @Override
    public void onSkippedVideo() {
    }
}
