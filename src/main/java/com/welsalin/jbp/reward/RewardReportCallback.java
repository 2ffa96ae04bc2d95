/*
 * Handles the reply to one news reward report. The owner's reporting flag is cleared on both
 * outcomes; only status 1 marks the rule reported and shows its message as a toast.
 */
package com.welsalin.jbp.reward;

import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.welsalin.jbp.entity.RewardResultData;
import com.welsalin.jbp.entity.RewardResultEntity;
import com.welsalin.jbp.entity.RewardRulesDetail;
import com.welsalin.jbp.net.ResultCallback;
import com.welsalin.jbp.task.ToastHelper;

class RewardReportCallback implements ResultCallback<String>
{
    final RewardManager owner;
    final RewardRulesDetail detail;

    RewardReportCallback(RewardManager owner, RewardRulesDetail detail)
    {
        this.owner = owner;
        this.detail = detail;
    }

    @Override
    public void onSuccess(String successResp, String msg)
    {
        // Cleared before parsing, so even an unreadable reply frees the next report.
        owner.reporting = false;

        RewardResultEntity resultEntity = JSON.parseObject(successResp, RewardResultEntity.class);
        // Any other status leaves reported at 0, so the rule is sent again later.
        if (resultEntity == null || resultEntity.getStatus() != 1)
            return;

        // 更新状态
        detail.setReported(1);

        // Toast
        RewardResultData resultData = resultEntity.getData();
        // Any nonzero displayDuration picks a long toast; the value is not a time.
        int duration = (resultData != null ? resultData.getDisplayDuration() : 0);
        ToastHelper.getInstance()
                   .showToast(resultEntity.getMsg(),
                              duration != 0 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
    }

    @Override
    public void onFailure(int errCode, String msg)
    {
        owner.reporting = false;
    }
}
