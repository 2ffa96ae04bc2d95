/*
 * Reads the usage-stats app-op for this app and offers the settings dialog when that op is not
 * allowed.
 */
package com.welsalin.jbp.util;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.os.Process;
import android.provider.Settings;

import com.welsalin.jbp.application.MainApplication;

/**
 * Usage access, which app tasks need to see how long the tried app is in front.
 */
public class UsageAccessHelper {
    private static final UsageAccessHelper instance = new UsageAccessHelper();

    public static UsageAccessHelper getInstance() {
        return instance;
    }

    public boolean needsUsageAccess() {
        Context context = MainApplication.getContext();
        AppOpsManager ops = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // Only MODE_ALLOWED counts as granted, so MODE_DEFAULT, MODE_IGNORED and the other modes
        // all mean access is still needed. checkOpNoThrow returns a mode instead of throwing.
        return ops.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName())
                != AppOpsManager.MODE_ALLOWED;
    }

    public void showUsageDialog(Activity activity) {
        // A request code of -1 means no result is expected back from the usage access screen.
        SettingsDialog.show(activity, "请在“使用情况访问权限”中允许本应用，以便统计任务应用的使用时长",
                Settings.ACTION_USAGE_ACCESS_SETTINGS, -1);
    }
}
