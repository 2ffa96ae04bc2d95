/*
 * Handles the reply to a rules request. On status 1 it stores the data and the task id on the
 * manager, then starts the timer only if at least one rule exists.
 */
package com.welsalin.jbp.reward;

import com.alibaba.fastjson.JSON;
import com.welsalin.jbp.entity.ReaderRewardRulesDetail;
import com.welsalin.jbp.entity.ReaderRewardRulesEntity;
import com.welsalin.jbp.net.ResultCallback;

import java.util.List;

class RulesLoadCallback implements ResultCallback<String> {
    final ReaderRewardManager owner;

    RulesLoadCallback(ReaderRewardManager owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(String result, String message) {
        ReaderRewardRulesEntity entity = JSON.parseObject(result, ReaderRewardRulesEntity.class);
        if (entity != null && entity.getStatus() == 1) {
            this.owner.rewardData = entity.getData();
            if (this.owner.rewardData != null) {
                this.owner.taskId = this.owner.rewardData.getTaskId();
                List<ReaderRewardRulesDetail> rules = this.owner.rewardData.getRules();
                // A null or empty rule list leaves the timer stopped, and so do failures and any
                // other status, because this callback never starts it in those cases.
                if (rules != null && rules.size() > 0) {
                    this.owner.startTimer();
                }
            }
        }
    }

    @Override
    public void onFailure(int errCode, String message) {
    }
}
