package com.welsalin.jbp.reward;

import com.alibaba.fastjson.JSON;
import com.welsalin.jbp.entity.ReaderRewardResultData;
import com.welsalin.jbp.entity.ReaderRewardResultEntity;
import com.welsalin.jbp.entity.ReaderRewardRulesDetail;
import com.welsalin.jbp.net.ResultCallback;
import com.welsalin.jbp.task.ToastHelper;

class ReportCallback implements ResultCallback<String> {
    final ReaderRewardRulesDetail detail;
    final ReaderRewardManager owner;

    ReportCallback(ReaderRewardManager ref, ReaderRewardRulesDetail detail) {
        this.owner = ref;
        this.detail = detail;
    }

    @Override
    public void onSuccess(String result, String response) {
        this.owner.reporting = false;
        ReaderRewardResultEntity entity = JSON.parseObject(result, ReaderRewardResultEntity.class);
        if (entity != null && entity.getStatus() == 1) {
            this.detail.setReported(1);
            boolean autoHide;
            ReaderRewardResultData info = entity.getData();
            if (info == null || info.getDisplayDuration() == 0) {
                autoHide = false;
            } else {
                autoHide = true;
            }
            ToastHelper.getInstance().showToast(entity.getMsg(), autoHide ? 1 : 0);
        }
    }

    @Override
    public void onFailure(int result, String response) {
        this.owner.reporting = false;
    }
}
