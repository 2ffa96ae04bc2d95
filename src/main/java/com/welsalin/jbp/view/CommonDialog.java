/*
 * Reusable confirm dialog with a title, a message or custom content, and OK and cancel buttons.
 * The layout is inflated once in the constructor and set up through chained setters that return
 * this; show then wraps it in a new Dialog sized to 80% of the screen width. A tap on either
 * button dismisses the dialog and then reports BUTTON_POSITIVE or BUTTON_NEGATIVE to the listener.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qmsw.app.R;

public class CommonDialog {

    private Dialog dialog;
    private View view;

    private Activity activity;
    private TextView titleView;
    private TextView messageView;
    private TextView okButton;
    private TextView cancelButton;
    private DialogInterface.OnClickListener listener;

    private LinearLayout contentPanel;

    public CommonDialog(Activity activity) {
        this.activity = activity;
        initViews();
    }


    private void initViews() {
        view = LayoutInflater.from(activity).inflate(R.layout.dlg_cmn, null);
        this.titleView = view.findViewById(R.id.tvTitle);
        contentPanel = view.findViewById(R.id.content_panel);
        messageView = view.findViewById(R.id.tvMessage);
        okButton = view.findViewById(R.id.tvOk);
        cancelButton = view.findViewById(R.id.tvCancel);

    }

    public CommonDialog setCustomView(View customView){
        // Everything already in the content panel is removed before adding, so repeated calls keep
        // only the last view.
        this.contentPanel.removeAllViews();
        this.contentPanel.addView(customView);
        return this;
    }

    public CommonDialog setTitle(String title) {
        this.titleView.setText(title);
        // Also forces the view visible, whatever visibility the layout gives it.
        this.titleView.setVisibility(View.VISIBLE);
        return this;
    }

    public CommonDialog setMessage(String text) {
        this.messageView.setText(text);
        this.messageView.setVisibility(View.VISIBLE);
        return this;
    }

    public CommonDialog setOkText(String text) {
        this.okButton.setText(text);
        return this;
    }



    public CommonDialog hideCancel() {
        // GONE takes the button out of the layout, so it leaves no empty space.
        this.cancelButton.setVisibility(View.GONE);
        return this;
    }

    public void show(DialogInterface.OnClickListener listener) {
        this.listener = listener;
        CommonDialogClickListener clickListener = new CommonDialogClickListener();
        this.okButton.setOnClickListener(clickListener);
        this.cancelButton.setOnClickListener(clickListener);
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);
        dialog.setContentView(view);
        // This later call wins: the back key and outside taps do not close the dialog, so it
        // closes through its buttons.
        dialog.setCancelable(false);
        dialog.show();


        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // Applied after show; on a 720-pixel-wide display the dialog is 576 pixels wide.
        lp.width = (int) (size.x * 0.8);
        dialog.getWindow().setAttributes(lp);
    }


    class CommonDialogClickListener implements View.OnClickListener {


        @Override
        public void onClick(View view) {
            int which = 0;
            switch (view.getId()) {
                case R.id.tvOk:
                    which = Dialog.BUTTON_POSITIVE;
                    break;
                case R.id.tvCancel:
                    which = Dialog.BUTTON_NEGATIVE;
                    break;
            }
            // Dismissing comes before the callback, so the listener sees a closed dialog; a tap on
            // any other id also closes it, with no callback.
            dialog.dismiss();
            if (which != 0) {
                if (listener != null) {
                    listener.onClick(dialog, which);
                }

            }
        }
    }

    public CommonDialog setMessageGravity(int gravity) {
        this.messageView.setGravity(gravity);
        return this;
    }
}
