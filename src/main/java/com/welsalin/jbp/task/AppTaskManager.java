/*
 * Singleton that runs the page's app tasks. download tears down any earlier download, then shows a
 * progress dialog with a button listener bound to this manager and starts a new DownloadQueue
 * whose InstallCallback receives the target apk path. start launches an installed app from the
 * application context and hands the package and seconds to CpaManager. release only drops
 * references.
 */
package com.welsalin.jbp.task;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.welsalin.jbp.application.MainApplication;
import com.welsalin.jbp.view.BarProgressDialog;
import com.tallenix.tools.CacheDirs;

/**
 * The page's app tasks. download fetches an app with a progress dialog (its cancel stops the
 * download) and hands it to the installer; start opens an installed app and has CpaManager track
 * how long it stays in front. One download at a time.
 */
public class AppTaskManager {
    private static AppTaskManager instance;

    BarProgressDialog progressDialog;
    private DownloadQueue queue;
    private String url;

    public static AppTaskManager getInstance() {
        if (instance == null) {
            instance = new AppTaskManager();
        }
        return instance;
    }

    public void download(Activity activity, String packageName, String url, int objectType) {
        // Closing the old dialog and cancelling the old URL first is what keeps a single download
        // running.
        dismissDialog();
        cancelDownload();
        // A fresh apk path, given to both the queue and the install callback so the installer gets
        // the file that was just written.
        String apkPath = CacheDirs.createApkFile(activity).getAbsolutePath();
        // Kept so cancelDownload can name this URL to the queue.
        this.url = url;
        progressDialog = new BarProgressDialog(activity);
        progressDialog.show(new DialogButtonListener(this));
        queue = new DownloadQueue();
        queue.enqueue(url, apkPath);
        queue.start(new InstallCallback(this, apkPath));
    }

    /**
     * False when the app is not installed (or has no launcher screen).
     */
    public boolean start(String pkgName, int seconds) {
        Context context = MainApplication.getContext();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkgName);
        if (intent == null) {
            return false;
        }
        // NEW_TASK is required because the application context, not an activity, starts the app.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        CpaManager.getInstance().start(pkgName, seconds);
        return true;
    }

    public void dismissDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    public void cancelDownload() {
        if (queue != null) {
            queue.cancel(url);
        }
    }

    /**
     * Dismisses and cancels nothing; call dismissDialog and cancelDownload first while either is
     * still live.
     */
    public void release() {
        progressDialog = null;
        queue = null;
        url = null;
    }
}
