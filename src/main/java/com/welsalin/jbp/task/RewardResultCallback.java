package com.welsalin.jbp.task;

import com.alibaba.fastjson.JSON;
import com.welsalin.jbp.entity.GameRewardResultData;
import com.welsalin.jbp.entity.GameRewardResultEntity;
import com.welsalin.jbp.net.ResultCallback;

class RewardResultCallback implements ResultCallback<String> {
    final LetoManager manager;


    RewardResultCallback(LetoManager manager) {
        this.manager = manager;
    }


    @Override
    public void onFailure(int sign, String msg) {
    }


    @Override
    public void onSuccess(String result, String extra) {
        GameRewardResultEntity obj = JSON.parseObject(result, GameRewardResultEntity.class);
        if (obj != null) {
            int status = obj.getStatus();
            if (status == 1) {
                GameRewardResultData data2 = obj.getData();
                boolean noDuration = (data2 != null ? data2.getDisplayDuration() : 0) == 0;
                ToastHelper.getInstance().showToast(obj.getMsg(), noDuration ? 0 : 1);
            }
        }
    }
}
