package com.welsalin.jbp.task;

import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.welsalin.jbp.entity.GameRewardResultData;
import com.welsalin.jbp.entity.GameRewardResultEntity;
import com.welsalin.jbp.net.ResultCallback;

/**
 * Handles the server reply to an ad-reward report. Only a reply with status 1 shows its message,
 * through ToastHelper; failures and other statuses show nothing.
 */
class RewardResultCallback implements ResultCallback<String> {
    final LetoManager manager;


    RewardResultCallback(LetoManager manager) {
        this.manager = manager;
    }


    @Override
    public void onFailure(int errCode, String msg) {
    }


    @Override
    public void onSuccess(String result, String message) {
        // A null or empty result gives a null entity, which skips the toast.
        GameRewardResultEntity resultEntity = JSON.parseObject(result, GameRewardResultEntity.class);
        if (resultEntity != null) {
            if (resultEntity.getStatus() == 1) {
                GameRewardResultData resultData = resultEntity.getData();
                // Missing data counts as a display duration of 0; 0 gives a short toast and any
                // other value gives a long one.
                boolean noDuration = (resultData != null ? resultData.getDisplayDuration() : 0) == 0;
                ToastHelper.getInstance().showToast(resultEntity.getMsg(), noDuration ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);
            }
        }
    }
}
