/*
 * Floating overlay shown over other apps that hides itself after three seconds and opens the main
 * activity when tapped. The view and window parameters are built once; show and hide add the view
 * to the window manager and remove it, and a shared static flag records whether any instance is on
 * screen.
 */
package com.welsalin.jbp.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.welsalin.jbp.activity.MainActivity;
import com.qmsw.app.R;

public class FloatToast implements View.OnClickListener {

    private Context context;
    private View view;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private Handler handler = new DismissHandler(this);
    /**
     * Static, so every instance shares it, and isShowing reports the last show or hide of any of
     * them.
     */
    private static boolean showing ;

    public FloatToast(Context context) {
        this.context = context;
        initView();
    }

    public static boolean isShowing() {
        return showing;
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (inflater == null) {
            return;
        }
        view = inflater.inflate(R.layout.layout_float_toast, null);
        view.setOnClickListener(this);

        layoutParams = new WindowManager.LayoutParams();
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
            // From Android O on, overlay windows need TYPE_APPLICATION_OVERLAY; older versions use
            // TYPE_SYSTEM_ALERT.
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        layoutParams.format = PixelFormat.RGBA_8888;
        // Keeps key input with the app underneath while the toast is up.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
    }

    private void openApp() {
        MainActivity.start(context.getApplicationContext());
    }

    public void hide() {
        // The view is removed only if it is attached, so a repeated hide only clears the flag.
        if (view.getParent() != null) {
            view.setVisibility(View.GONE);
            windowManager.removeView(view);

        }
        showing = false;
    }

    public void show() {
        if (view.getParent() == null) {
            windowManager.addView(view, layoutParams);
            view.setVisibility(View.VISIBLE);
            view.setAlpha(0.7f);
            // Hides automatically after 3000 ms through DismissHandler; an earlier show's pending
            // hide is dropped first.
            handler.removeMessages(0);
            handler.sendEmptyMessageDelayed(0, 3000);
            showing = true;
        }
    }

    @Override
    public void onClick(View v) {
        // The pending auto-hide is dropped first, since hide runs now.
        handler.removeMessages(0);
        hide();
        openApp();
    }





}
