/*
 * Used by the permission helpers in this package: shows a titled dialog and, on the positive
 * button, opens the system settings screen named by the action.
 */
package com.welsalin.jbp.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.welsalin.jbp.view.CommonDialog;

/**
 * Explains a special permission the app lacks; OK opens the system screen (action) that grants
 * it to this app, for a result under requestCode when that is 0 or more.
 */
class SettingsDialog {
    static void show(final Activity activity, String message, final String action, final int requestCode) {
        new CommonDialog(activity).setTitle("权限申请").setMessage(message).show(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the positive button leads anywhere; for any other button the listener
                // returns without doing anything.
                if (which != DialogInterface.BUTTON_POSITIVE) {
                    return;
                }
                try {
                    // The package: URI points the screen at this app's own entry; a negative
                    // requestCode makes startActivityForResult behave like startActivity.
                    activity.startActivityForResult(new Intent(action, Uri.parse("package:" + activity.getPackageName())), requestCode);
                } catch (ActivityNotFoundException e) {
                    // When no screen handles the package-scoped form, the same action is retried
                    // without the package data.
                    activity.startActivityForResult(new Intent(action), requestCode);
                }
            }
        });
    }
}
