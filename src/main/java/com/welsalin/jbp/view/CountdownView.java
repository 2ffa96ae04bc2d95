/*
 * Inflates one ring view and builds its window parameters once in the constructor, then adds that
 * view to the window manager on show and removes it on hide. update and setOpacity change the same
 * view whether or not it is currently shown.
 */
package com.welsalin.jbp.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;

import com.qmsw.app.R;

/**
 * The app task's countdown over the tried app: the seconds left in a progress ring, in a small
 * window at the right edge that takes no touches. Needs the overlay permission.
 */
public class CountdownView {
    private final WindowManager windowManager;
    private final CircleTextView view;
    private final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

    public CountdownView(Context context) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // The view is inflated with no parent because the window manager becomes its parent; the
        // layout's root must be a CircleTextView or this cast fails.
        view = (CircleTextView) LayoutInflater.from(context).inflate(R.layout.layout_countdown, null);
        // Android 8 and later require TYPE_APPLICATION_OVERLAY for app overlays; older versions
        // use TYPE_SYSTEM_ALERT.
        layoutParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
    }

    public void setOpacity(float opacity) {
        view.setAlpha(opacity);
    }

    public void show() {
        // The parent check makes repeated show or hide calls harmless, since adding a view that is
        // already added throws.
        if (view.getParent() == null) {
            windowManager.addView(view, layoutParams);
        }
    }

    public void hide() {
        if (view.getParent() != null) {
            windowManager.removeView(view);
        }
    }

    /**
     * progress is the part of the time still left, 0..100; setProgress also redraws the seconds.
     */
    public void update(int seconds, int progress) {
        // The seconds are set first so that the redraw triggered by setProgress already shows
        // them.
        view.setSeconds(seconds);
        view.setProgress(progress);
    }
}
