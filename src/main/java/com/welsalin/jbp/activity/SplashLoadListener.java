/*
 * Splash ad callbacks for the splash screen. An error or timeout marks the callback as arrived and
 * opens main. A loaded ad marks it, cancels every pending handler message, and puts the ad's view
 * in the container with an interaction listener.
 */
package com.welsalin.jbp.activity;

import android.view.View;

import androidx.annotation.MainThread;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTSplashAd;

class SplashLoadListener implements TTAdNative.SplashAdListener {

    final SplashActivity activity;

    SplashLoadListener(SplashActivity activity) {
        this.activity = activity;
    }

    /**
     * 请求广告出错时触发此方法
     * @param code error code
     * @param message error msg
     */
    @MainThread
    @Override
    public void onError(int code, String message) {
        activity.adCallbackArrived = true;
        activity.goToMain();
    }

    /**
     * 在指定时间内加载广告失败时回调
     */
    @MainThread
    @Override
    public void onTimeout() {
        activity.adCallbackArrived = true;
        activity.goToMain();
    }

    /**
     * 开屏广告请求成功时调用
     * @param ad 开屏广告对象
     */
    @MainThread
    @Override
    public void onSplashAdLoad(TTSplashAd ad) {
        activity.adCallbackArrived = true;
        // Clearing the handler stops the 3-second fallback from opening main while the ad is on
        // screen.
        activity.handler.removeCallbacksAndMessages(null);

        if (ad == null) {
            return;
        }
        //获取SplashView
        View view = ad.getSplashView();

        // Clearing first keeps at most one ad view in the container.
        activity.splashContainer.removeAllViews();
        //把SplashView 添加到ViewGroup中
        activity.splashContainer.addView(view);

        //设置开屏广告交互监听
        ad.setSplashInteractionListener(new SplashInteractionListener(this));
    }
}
