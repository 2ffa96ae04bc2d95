/*
 * Handles the reward rules response for the reward video screen, and hides the loading view first
 * on every path. A success body is parsed as JSON. Only a top-level status of 1 with non-null data
 * whose own status is 0 or 8 copies the reward name, amount, extra and alert duration into the
 * activity and schedules message 2, which starts the ad request. Any other body, or a failed
 * request, shows a short toast and closes the screen.
 */
package com.welsalin.jbp.activity;

import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.welsalin.jbp.entity.TouRewardVideoRulesData;
import com.welsalin.jbp.entity.TouRewardVideoRulesEntity;
import com.welsalin.jbp.net.ResultCallback;

class RewardRulesCallback implements ResultCallback<String> {

    final RewardVideoActivity activity;

    RewardRulesCallback(RewardVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String result, String message) {
        boolean valid = false;

        activity.hideLoading();

        TouRewardVideoRulesEntity rulesEntity = JSON.parseObject(result, TouRewardVideoRulesEntity.class);
        if(rulesEntity != null && rulesEntity.getStatus()==1 && rulesEntity.getData()!= null) {
            TouRewardVideoRulesData rulesData = rulesEntity.getData();

            //status 为 0 或 8 时可继续看广告
            int status = rulesData.getStatus();
            if(status == 0 || status == 8) {
                valid = true;

                activity.rewardName = rulesData.getReward_name();
                activity.rewardAmount = rulesData.getReward_amount();
                activity.rewardExtra = rulesData.getExtra();
                activity.alertDuration = rulesData.getAlertDuration();
            }
        }

        if(valid) {
            // The 10 ms delay runs ad setup later on the activity's handler, with the rule fields
            // already stored.
            activity.handler.sendEmptyMessageDelayed(2, 10);
        } else {
            Toast.makeText(activity.getApplicationContext(), "亲，系统出现问题，请稍后再试！", Toast.LENGTH_SHORT).show();
            activity.finish();
        }
    }

    @Override
    public void onFailure(int code, String message) {
        activity.hideLoading();
        Toast.makeText(activity.getApplicationContext(), "亲，请求数据失败，请检查一下网络！", Toast.LENGTH_SHORT).show();
        activity.finish();
    }
}
