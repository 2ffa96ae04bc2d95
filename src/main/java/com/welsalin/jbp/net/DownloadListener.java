/*
 * Receives one download's lifecycle events from Downloader, each on the main thread.
 */
package com.welsalin.jbp.net;

public interface DownloadListener {

    void onStart();

    void onProgress(int progress);

    void onSuccess();

    void onFailure();

    void onCancel();
}
