/*
 * Initialises TTAdSdk at most once per process and hands out its ad manager. init must be called
 * before getAdManager, which otherwise throws a RuntimeException. Every setting passed to the SDK
 * is fixed in buildConfig.
 */
package com.welsalin.jbp.ad;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

public class AdSdkHelper {
    private static boolean initialized;

    public static TTAdManager getAdManager() {
        if (!initialized) {
            throw new RuntimeException("TTAdSdk is not init, please check.");
        }
        return TTAdSdk.getAdManager();
    }

    private static TTAdConfig buildConfig(Context context) {
        return new TTAdConfig.Builder()
                .appId("YOUR_APP_ID")
                .useTextureView(true) //使用TextureView控件播放视频
                .appName("示例应用")
                .titleBarTheme(1) //标题栏主题
                .allowShowNotify(true) //是否允许sdk展示通知栏提示
                .allowShowPageWhenScreenLock(true) //是否在锁屏场景支持展示广告落地页
                .debug(false)
                .directDownloadNetworkType(4, 3) //允许直接下载的网络状态集合
                .supportMultiProcess(false)//是否支持多进程，true支持
                .build();
    }

    private static void initIfNeeded(Context context) {
        if (!initialized) {
            TTAdSdk.init(context, buildConfig(context));
            // The flag is set only after TTAdSdk.init returns, so an init that throws leaves it
            // false and a later init call tries again.
            initialized = true;
        }
    }

    public static void init(Context context) {
        initIfNeeded(context);
    }
}
