/*
 * Click handler for the permission rationale dialog: only the positive button starts the
 * permission request on the web activity, and any other button does nothing.
 */
package com.welsalin.jbp.activity;

import android.content.DialogInterface;

class PermissionDialogClickListener implements DialogInterface.OnClickListener {

    final WebActivity activity;

    PermissionDialogClickListener(WebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            activity.requestPermissions();
        }
    }
}
