/*
 * Small translucent spinner dialog for an activity. Each show replaces any dialog already open,
 * and failures in showing or dismissing are printed instead of thrown.
 */
package com.welsalin.jbp.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.qmsw.app.R;
import com.tallenix.tools.DisplayUtils;

public class LoadingDialog {


    private Activity activity;

    public AlertDialog dialog;

    public LoadingDialog(Activity activity) {
        this.activity = activity;
    }


    public void show(String title, boolean cancelable) {
        // Showing a dialog on a finishing activity would fail, so the call is skipped.
        if (this.activity == null || this.activity.isFinishing()) {
            return;
        }
        try {
            if (dialog != null) {
                dialog.dismiss();
            }
            View view = LayoutInflater.from(activity).inflate(R.layout.dlg_progress, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setCancelable(cancelable);
            dialog = builder.create();
            dialog.show();
            // The content is set after show, replacing the AlertDialog's default content.
            dialog.setContentView(view);
            WindowManager.LayoutParams lParams = dialog.getWindow().getAttributes();
            // Window alpha makes the whole dialog 40% opaque; it is then sized to 120 by 120 dp.
            lParams.alpha = 0.4f;
            lParams.width = DisplayUtils.dpToPx(activity, 120);
            lParams.height = DisplayUtils.dpToPx(activity, 120);
            dialog.getWindow().setAttributes(lParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismiss() {
        try {
            if (dialog != null) {
                dialog.dismiss();
                // Clearing the field makes a second dismiss a no-op.
                dialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
