/*
 * Handles the reply to one reward report. The owner's reporting flag is cleared on success and on
 * failure, so the next tick may send again. Only a reply with status 1 marks the rule reported and
 * shows its message as a toast.
 */
package com.welsalin.jbp.reward;

import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.welsalin.jbp.entity.GameRewardResultData;
import com.welsalin.jbp.entity.GameRewardResultEntity;
import com.welsalin.jbp.entity.GameRewardRulesDetail;
import com.welsalin.jbp.net.ResultCallback;
import com.welsalin.jbp.task.ToastHelper;

class GameRewardReportCallback implements ResultCallback<String>
{
    final GameRewardManager owner;
    final GameRewardRulesDetail detail;

    GameRewardReportCallback(GameRewardManager owner, GameRewardRulesDetail detail)
    {
        this.owner = owner;
        this.detail = detail;
    }

    @Override
    public void onSuccess(String successResp, String msg)
    {
        // Cleared before parsing, so a reply that cannot be parsed still frees the next report.
        owner.reporting = false;

        GameRewardResultEntity resultEntity = JSON.parseObject(successResp, GameRewardResultEntity.class);
        // Any other status leaves reported at 0, so the same rule is sent again on a later tick.
        if (resultEntity == null || resultEntity.getStatus() != 1)
            return;

        // 更新状态
        detail.setReported(1);

        // Toast
        GameRewardResultData resultData = resultEntity.getData();
        // Any nonzero displayDuration selects a long toast; the number itself is not used as a
        // time.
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
