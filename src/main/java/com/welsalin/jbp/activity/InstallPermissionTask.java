/*
 * When run, has the InstallPermissionHelper singleton show its install-permission dialog over the
 * activity it holds.
 */
package com.welsalin.jbp.activity;

import com.welsalin.jbp.util.InstallPermissionHelper;

/**
 * Posted when a download is blocked because this app may not install apps: shows the dialog that
 * leads to that setting.
 */
class InstallPermissionTask implements Runnable {

    final WebActivity activity;

    InstallPermissionTask(WebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        InstallPermissionHelper.getInstance().showInstallDialog(activity);
    }
}
