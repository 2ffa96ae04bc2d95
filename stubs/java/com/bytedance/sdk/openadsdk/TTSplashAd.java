/*
 * Stand-in for the ByteDance ad SDK's splash ad (com.bytedance.sdk.openadsdk.TTSplashAd): its view
 * is a plain "跳过" (skip) panel; once a listener is set the ad reports it is shown, then its time
 * over after SHOW_MILLIS, or a skip when the panel is clicked first.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class TTSplashAd {
    static final long SHOW_MILLIS = 3000;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final TextView view;
    private AdInteractionListener listener;
    private final Runnable timeOver = () -> listener.onAdTimeOver();

    TTSplashAd(Context context) {
        view = new TextView(context);
        view.setText("跳过");
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(0xFF2E6DB4);
        view.setOnClickListener(v -> {
            main.removeCallbacks(timeOver);
            if (listener != null) {
                listener.onAdSkip();
            }
        });
    }

    public View getSplashView() {
        return view;
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
        main.post(() -> listener.onAdShow(view, 0));
        main.postDelayed(timeOver, SHOW_MILLIS);
    }

    public interface AdInteractionListener {
        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }
}
