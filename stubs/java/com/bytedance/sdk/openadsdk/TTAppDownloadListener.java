/*
 * Stand-in for the ByteDance ad SDK's download callbacks
 * (com.bytedance.sdk.openadsdk.TTAppDownloadListener), shaped as the SDK's: the stand-in's ads
 * advertise no app, so they never call it.
 */
package com.bytedance.sdk.openadsdk;

public interface TTAppDownloadListener {
    void onIdle();

    void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadFinished(long totalBytes, String fileName, String appName);

    void onInstalled(String fileName, String appName);
}
