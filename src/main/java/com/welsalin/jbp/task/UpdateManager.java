/*
 * Keeps the splash image in step with a URL from elsewhere. A URL equal to the one last saved is
 * ignored, and a new one is downloaded into a fresh cache file through a one-item DownloadQueue. A
 * downloading flag allows one download at a time; UpdateDownloadCallback saves the result and
 * clears the flag.
 */
package com.welsalin.jbp.task;

import android.content.Context;
import android.text.TextUtils;

import com.welsalin.jbp.application.MainApplication;
import com.welsalin.jbp.util.PrefsStore;
import com.tallenix.tools.CacheDirs;

import java.io.File;

public class UpdateManager {
    private static UpdateManager instance;
    /**
     * Set here and cleared only by UpdateDownloadCallback, so a download whose callback never
     * fires keeps blocking new ones.
     */
    boolean downloading;
    Context context;


    private UpdateManager(Context context) {
        this.context = context;
    }


    public void checkUpdate(String url) {
        String savedUrl = PrefsStore.getSplashUrl(context);
        // Comparison is null-safe, so with no saved URL any non-null url starts a download.
        if (TextUtils.equals(savedUrl, url)) {
            return;
        }
        startDownload(url);
    }


    public static UpdateManager getInstance() {
        if (instance == null) {
            instance = new UpdateManager(MainApplication.getContext());
        }
        return instance;
    }


    public void startDownload(String url) {
        // A second request while one is running is dropped, not queued, even if its URL differs.
        if (downloading) {
            return;
        }
        downloading = true;
        File targetFile = CacheDirs.createImageFile(context);
        final String downloadPath = targetFile.getAbsolutePath();

        // A new queue for each download, so no state is carried over from earlier runs.
        DownloadQueue queue = new DownloadQueue();
        queue.enqueue(url, downloadPath);
        queue.start(new UpdateDownloadCallback(this, downloadPath, url));
    }
}
