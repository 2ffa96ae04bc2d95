/*
 * Receives the reward video load results. A loaded ad is stored on the activity with interaction
 * and download listeners attached. Once the video is cached, message 3 is posted to show it. A
 * load error only shows the SDK's message.
 */
package com.welsalin.jbp.activity;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

class RewardVideoLoadListener implements TTAdNative.RewardVideoAdListener {

    final RewardVideoActivity activity;

    RewardVideoLoadListener(RewardVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(int code, String message) {
        activity.showToast(message);
    }

    /**
     * 视频资源缓存到本地后的回调
     */
    @Override
    public void onRewardVideoCached() {
        // Message 3 shows the ad that onRewardVideoAdLoad stored on the activity.
        activity.handler.sendEmptyMessageDelayed(3, 10);
    }

    //视频广告的素材加载完毕
    @Override
    public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
        activity.rewardVideoAd = ad;
        activity.rewardVideoAd.setRewardAdInteractionListener(new RewardVideoInteractionListener(this));

        //设置下载的监听器
        activity.rewardVideoAd.setDownloadListener(new RewardDownloadListener(this));
    }
}
