/*
 * Handles the server reply to one reward report. Either outcome clears the owner's reporting flag.
 * A reply that parses with status 1 marks the rule as reported and shows the server message as a
 * toast.
 */
package com.welsalin.jbp.reward;

import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.welsalin.jbp.entity.ReaderRewardResultData;
import com.welsalin.jbp.entity.ReaderRewardResultEntity;
import com.welsalin.jbp.entity.ReaderRewardRulesDetail;
import com.welsalin.jbp.net.ResultCallback;
import com.welsalin.jbp.task.ToastHelper;

class ReportCallback implements ResultCallback<String> {
    final ReaderRewardRulesDetail detail;
    final ReaderRewardManager owner;

    ReportCallback(ReaderRewardManager owner, ReaderRewardRulesDetail detail) {
        this.owner = owner;
        this.detail = detail;
    }

    @Override
    public void onSuccess(String result, String message) {
        this.owner.reporting = false;
        ReaderRewardResultEntity entity = JSON.parseObject(result, ReaderRewardResultEntity.class);
        if (entity != null && entity.getStatus() == 1) {
            // Rejected or failed reports leave the rule's reported value untouched.
            this.detail.setReported(1);
            ReaderRewardResultData info = entity.getData();
            // A nonzero display duration picks the long toast; missing data or a duration of zero
            // picks the short one.
            boolean longToast = info != null && info.getDisplayDuration() != 0;
            ToastHelper.getInstance().showToast(entity.getMsg(), longToast ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onFailure(int errCode, String message) {
        this.owner.reporting = false;
    }
}
