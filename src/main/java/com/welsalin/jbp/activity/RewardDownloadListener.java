/*
 * Receives the ad SDK's download callbacks for an advertised app and turns them into toasts on the
 * activity, which it reaches through the RewardVideoLoadListener. Progress callbacks repeat many
 * times, so only the first of each active run shows a toast; a pause shows nothing.
 */
package com.welsalin.jbp.activity;

import com.bytedance.sdk.openadsdk.TTAppDownloadListener;

/**
 * Tells the user how the download of an app advertised in the reward video goes: once when it
 * starts, and when it fails, finishes or is installed.
 */
class RewardDownloadListener implements TTAppDownloadListener {

    final RewardVideoLoadListener listener;
    /**
     * Set at the first onDownloadActive so later progress updates stay silent.
     */
    private boolean activeShown;

    RewardDownloadListener(RewardVideoLoadListener listener) {
        this.listener = listener;
    }

    @Override
    public void onIdle() {
        // Cleared when the download goes idle, so the next download announces itself again.
        activeShown = false;
    }

    @Override
    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
        if (!activeShown) {
            activeShown = true;
            listener.activity.showToast("下载中：" + appName);
        }
    }

    @Override
    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
    }

    @Override
    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
        listener.activity.showToast("下载失败：" + appName);
    }

    @Override
    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
        listener.activity.showToast("下载完成：" + appName);
    }

    @Override
    public void onInstalled(String fileName, String appName) {
        listener.activity.showToast("安装完成：" + appName);
    }
}
