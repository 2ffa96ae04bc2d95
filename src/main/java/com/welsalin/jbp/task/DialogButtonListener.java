/*
 * Handles dialog button clicks for an AppTaskManager. Only the negative button acts; it dismisses
 * the dialog, cancels the download and releases the manager, in that order.
 */
package com.welsalin.jbp.task;

import android.content.DialogInterface;

class DialogButtonListener implements DialogInterface.OnClickListener {
    final AppTaskManager manager;

    DialogButtonListener(AppTaskManager manager) {
        this.manager = manager;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_NEGATIVE) {
            manager.dismissDialog();
            manager.cancelDownload();
            manager.release();
        }
    }
}
