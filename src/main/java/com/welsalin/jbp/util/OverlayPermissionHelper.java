/*
 * Checks whether the app may draw over other apps and offers the settings dialog when it may not.
 */
package com.welsalin.jbp.util;

import android.app.Activity;
import android.os.Build;
import android.provider.Settings;

import com.welsalin.jbp.application.MainApplication;

/**
 * Drawing over other apps, which the app task's countdown and end tip need. The settings screen
 * returns with request code 200.
 */
public class OverlayPermissionHelper {
    private static final OverlayPermissionHelper instance = new OverlayPermissionHelper();

    public static OverlayPermissionHelper getInstance() {
        return instance;
    }

    public boolean needsOverlayPermission() {
        // Before Android 6 this is granted at install time, so only newer versions are checked,
        // and canDrawOverlays is never called on older ones.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(MainApplication.getContext());
    }

    public void showOverlayDialog(Activity activity) {
        // Request code 200 lets the activity's result handler check the permission again when the
        // settings screen closes.
        SettingsDialog.show(activity, "请允许本应用显示在其他应用的上层，以便显示任务倒计时",
                Settings.ACTION_MANAGE_OVERLAY_PERMISSION, 200);
    }
}
