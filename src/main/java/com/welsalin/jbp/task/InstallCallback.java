package com.welsalin.jbp.task;

import android.widget.Toast;

import com.welsalin.jbp.application.MainApplication;
import com.tallenix.tools.PackageListProvider;

import java.io.File;

/**
 * Reacts to an APK download for AppTaskManager: it shows progress in the manager's progress dialog
 * while downloading, closes the dialog and shows a long toast on failure, and on success closes
 * the dialog and starts installing the downloaded file.
 */
class InstallCallback implements DownloadQueue.DownloadCallback {
    final AppTaskManager manager;
    final String apkPath;


    InstallCallback(AppTaskManager manager, String apkPath) {
        this.manager = manager;
        this.apkPath = apkPath;
    }


    @Override
    public void onFailure() {
        manager.dismissDialog();
        Toast.makeText(MainApplication.getContext(), "下载失败，请检查网络，重试！", Toast.LENGTH_LONG).show();
    }


    @Override
    public void onProgress(int percent) {
        // The progress dialog can be null, so progress is dropped instead of failing.
        if (manager.progressDialog != null) {
            manager.progressDialog.setProgress(percent);
        }
    }


    @Override
    public void onSuccess() {
        manager.dismissDialog();
        // apkPath must be the same path the download wrote to.
        PackageListProvider.installApk(MainApplication.getContext(), new File(apkPath));
    }
}
