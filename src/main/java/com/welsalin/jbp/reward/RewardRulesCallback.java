/*
 * Parses the news rules reply and starts the owner's timer only when it has status 1, data and at
 * least one rule.
 */
package com.welsalin.jbp.reward;

import com.alibaba.fastjson.JSON;
import com.welsalin.jbp.entity.RewardRulesDetail;
import com.welsalin.jbp.entity.RewardRulesEntity;
import com.welsalin.jbp.net.ResultCallback;

import java.util.List;

class RewardRulesCallback implements ResultCallback<String>
{
    final RewardManager owner;

    RewardRulesCallback(RewardManager owner)
    {
        this.owner = owner;
    }

    @Override
    public void onSuccess(String successResp, String msg)
    {
        RewardRulesEntity rulesEntity = JSON.parseObject(successResp, RewardRulesEntity.class);
        if (rulesEntity == null || rulesEntity.getStatus() != 1) // 失败
            return;

        // Assigned before the rule check, so an empty list still replaces the data but starts no
        // timer.
        owner.rulesData = rulesEntity.getData();
        if (owner.rulesData == null) // 无数据
            return;

        List<RewardRulesDetail> detailList = owner.rulesData.getRules();
        if (detailList == null || detailList.size() <= 0) // 无规则
            return;

        // 开始倒计时
        owner.startTimer();
    }

    /**
     * Failure leaves rulesData null, as start() set it, and no timer runs.
     */
    @Override
    public void onFailure(int errCode, String msg)
    {

    }
}
