/*
 * Shows one reward video ad after the server confirms the user may watch one. The flow runs
 * through three handler messages. Message 1 fetches the reward rules, and their callback stores
 * the reward fields and sends message 2. Message 2 builds the ad loader and requests the video
 * with those fields. Message 3, sent once the video is cached or when setup throws, shows the ad
 * or closes the screen. The rule fields and the loaded ad are package-visible so the callback
 * classes can set them.
 */
package com.welsalin.jbp.activity;

import android.os.Bundle;
import android.os.Message;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.welsalin.jbp.entity.AccountData;
import com.welsalin.jbp.net.GameApi;
import com.welsalin.jbp.util.PrefsStore;
import com.welsalin.jbp.ad.AdSdkHelper;
import com.welsalin.jbp.ad.SafeHandler;
import com.qmsw.app.R;
import com.tallenix.tools.Logger;

/**
 * 传递增加奖励类型的激励广告
 */
public class RewardVideoActivity extends BaseActivity implements SafeHandler.MessageListener {

    private static Logger LOG = Logger.forTag(RewardVideoActivity.class.getSimpleName());
    /**
     * Delivers messages to handleMsg; the rules and ad-load callbacks post messages 2 and 3 on it.
     */
    final SafeHandler handler = new SafeHandler(this);

    private TTAdNative adNative;
    private String userId;

    TTRewardVideoAd rewardVideoAd;
    boolean isLoaded = false;

    String rewardName;
    int rewardAmount;
    String rewardExtra;//激励拓展字段
    int alertDuration;

    /**
     * 请求激励视频
     */
    private void requestRewardVideo() {
        String codeId = "YOUR_REWARD_VIDEO_CODE_ID";
        // Reads the reward fields stored by RewardRulesCallback, so this must run only after
        // message 2 has been sent.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setRewardName(rewardName) //奖励的名称
                .setRewardAmount(rewardAmount)  //奖励的数量
                .setUserID(userId)//用户id
                .setMediaExtra(rewardExtra) //附加参数
                .setOrientation(1) //期望视频的播放方向
                .build();

        //请求广告
        adNative.loadRewardVideoAd(adSlot, new RewardVideoLoadListener(this));
    }

    @Override
    public void handleMsg(Message msg) {
        switch (msg.what) {
            case 1: requestRewardRules(); break;

            case 2:
                try {
                    adNative = AdSdkHelper.getAdManager().createAdNative(getApplicationContext());
                    //请求广告
                    requestRewardVideo();
                } catch(Exception e) {
                    e.printStackTrace();
                    // No ad can come, so message 3 tells the user and closes the screen.
                    handler.sendEmptyMessage(3);
                }
                break;

            case 3:
                if(rewardVideoAd != null) {
                    rewardVideoAd.showRewardVideoAd(RewardVideoActivity.this);
                    // Cleared after showing, so any later message 3 finds no ad and closes the
                    // screen rather than showing the same ad twice.
                    rewardVideoAd = null;
                } else {
                    showToast("加载视频失败，请重试！");
                    finish();
                }
                break;
        }
    }

    private void requestRewardRules() {
        GameApi.submitTask(userId, new RewardRulesCallback(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward_video);

        AccountData account = PrefsStore.getAccount(this);
        if(account != null && account.getUserId() != null) {
            // A signed-in account id gets a prefix, e.g. account id 42 becomes mlb_42; with no
            // account or no id, a fixed fallback id is used.
            userId = "mlb_" + account.getUserId();
        } else {
            userId = "113133";
        }

        showLoading();

        // Rules are fetched 100 ms after the loading view appears.
        handler.sendEmptyMessageDelayed(1, 100);
    }
}
