/*
 * Modal dialog with a progress bar, a percentage label and a cancel button. The layout is inflated
 * once in the constructor; show wraps it in a new Dialog sized to 80% of the screen width, and
 * dismiss closes it. A cancel tap reaches the listener as BUTTON_NEGATIVE but does not close the
 * dialog, so the listener has to call dismiss.
 */
package com.welsalin.jbp.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qmsw.app.R;

public class BarProgressDialog {

    private Dialog dialog;
    private View view;

    private Activity activity;
    private TextView cancelButton;

    private ProgressBar progressBar;
    private TextView progressText;

    private DialogInterface.OnClickListener listener;

    public BarProgressDialog(Activity activity) {
        this.activity = activity;
        initViews();
    }


    private void initViews() {
        view = LayoutInflater.from(activity).inflate(R.layout.dlg_barprogress, null);
        progressBar = view.findViewById(R.id.pb_progress);
        progressText = view.findViewById(R.id.tvProgress);
        cancelButton = view.findViewById(R.id.tvCancel);

    }



    public void setMaxProgress(int max) {
        this.progressBar.setMax(max);

    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
            view = null;
        }

    }

    public void show(DialogInterface.OnClickListener listener) {
        this.listener = listener;

        BarProgressClickListener clickListener = new BarProgressClickListener();
        this.cancelButton.setOnClickListener(clickListener);
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);
        dialog.setContentView(view);
        // Only this later false stays in effect, so the back key and outside taps do not close the
        // dialog.
        dialog.setCancelable(false);
        dialog.show();


        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // On a 1080-pixel-wide display this gives a dialog 864 pixels wide.
        lp.width = (int) (size.x * 0.8);
        dialog.getWindow().setAttributes(lp);
    }


    class BarProgressClickListener implements View.OnClickListener {


        @Override
        public void onClick(View view) {
            // Ids other than the two buttons leave which at 0, and the listener is not called.
            int which = 0;
            switch (view.getId()) {
                case R.id.tvOk:
                    which = Dialog.BUTTON_POSITIVE;
                    break;
                case R.id.tvCancel:
                    which = Dialog.BUTTON_NEGATIVE;
                    break;
            }

            if (which != 0) {
                if (listener != null) {
                    listener.onClick(dialog, which);

                }

            }
        }
    }


    public void setProgress(int progress) {
        this.progressBar.setProgress(progress);
        // The label is the raw progress plus a percent sign, e.g. 42 gives "42%", whatever max is
        // set.
        this.progressText.setText(progress+"%");
    }
}
