/*
 * Answers whether this app may install packages and, when it may not, shows the dialog that leads
 * to the system screen that grants it.
 */
package com.welsalin.jbp.util;

import android.app.Activity;
import android.os.Build;
import android.provider.Settings;

import com.welsalin.jbp.application.MainApplication;

/**
 * Installing other apps, which the download tasks end with (from Android 8 a per-app setting).
 */
public class InstallPermissionHelper {
    private static final InstallPermissionHelper instance = new InstallPermissionHelper();

    public static InstallPermissionHelper getInstance() {
        return instance;
    }

    public boolean isInstallAllowed() {
        // Before Android 8 there is no per-app check, and the short-circuit keeps
        // canRequestPackageInstalls from being called there.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O
                || MainApplication.getContext().getPackageManager().canRequestPackageInstalls();
    }

    public void showInstallDialog(Activity activity) {
        // A request code of -1 means no result is expected back.
        SettingsDialog.show(activity, "请允许本应用安装应用，以便安装下载的任务应用",
                Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, -1);
    }
}
