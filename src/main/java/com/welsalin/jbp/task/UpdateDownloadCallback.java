package com.welsalin.jbp.task;

import android.text.TextUtils;

import com.welsalin.jbp.util.PrefsStore;
import com.tallenix.tools.CacheDirs;

import java.io.File;

/**
 * Finishes a splash image download for UpdateManager. On success it deletes the previous splash
 * file and records the new path and URL. Every outcome clears the manager's downloading flag so
 * another download can start.
 */
class UpdateDownloadCallback implements DownloadQueue.DownloadCallback {
    final UpdateManager manager;
    final String downloadPath;
    final String url;


    UpdateDownloadCallback(UpdateManager manager, String downloadPath, String url) {
        this.manager = manager;
        this.downloadPath = downloadPath;
        this.url = url;
    }


    @Override
    public void onSuccess() {
        // The old path must be read before saveSplashPath overwrites it, or the old file would be
        // left behind.
        String splashPath = PrefsStore.getSplashPath(manager.context);
        if (!TextUtils.isEmpty(splashPath)) {
            CacheDirs.deleteFile(new File(splashPath));
        }
        PrefsStore.saveSplashPath(manager.context, downloadPath);
        // Saving the URL only on success is what makes checkUpdate skip this URL from now on;
        // after a failure the same URL is tried again.
        PrefsStore.saveSplashUrl(manager.context, url);
        manager.downloading = false;
    }


    @Override
    public void onFailure() {
        manager.downloading = false;
    }


    @Override
    public void onProgress(int percent) {
    }
}
