/*
 * Shows a video ad in a full-screen dialog that back cannot close. The constructor builds a fixed
 * view tree in which every part VideoAdView needs carries a numeric id, creates the VideoAdView
 * and hands it the ad. show() then displays the dialog and calls bind with rootView. Every dismiss
 * calls adView.release. The ids set in buildViews must match the ones bind looks up.
 */
package com.vallavan.lib.leto.api.ad.dialog;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.vallavan.lib.leto.api.ad.AdBean;
import com.vallavan.lib.leto.api.ad.AdConfig;
import com.vallavan.lib.leto.api.ad.VideoAdView;

/**
 * Shows a video ad full screen: builds the views that VideoAdView.bind() looks up by id, and binds
 * the ad to them when shown. The close (skip) view appears when the countdown ends.
 */
public class VideoAdDialog extends Dialog {
    public interface PlayCallback {
        void onShow();

        void onPrepared();

        void onClick();

        void onError(String msg);

        void onErrorCode(int code);
    }

    private final Activity activity;
    private final PlayCallback playCallback;
    private final View rootView;
    private final VideoAdView adView;

    public VideoAdDialog(Activity activity, AdConfig adConfig, AdBean adBean, PlayCallback playCallback) {
        super(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        this.activity = activity;
        this.playCallback = playCallback;
        // Back cannot close it; the close label is the only way out built here.
        setCancelable(false);
        rootView = buildViews();
        setContentView(rootView);
        adView = new VideoAdView(activity);
        adView.setAd(adConfig, adBean, playCallback);
        // Tapping the close label given this id in buildViews dismisses the dialog, which in turn
        // runs release.
        rootView.findViewById(99981).setOnClickListener(v -> dismiss());
        // Runs on every dismiss path, so release happens however the dialog closes.
        setOnDismissListener(d -> adView.release());
    }

    @Override
    public void show() {
        // Binding happens only after the dialog is showing, and again on every call to show.
        super.show();
        adView.bind(activity, rootView, playCallback);
    }

    private View buildViews() {
        FrameLayout root = new FrameLayout(activity);
        root.setBackgroundColor(Color.BLACK);
        // The video fills the frame. The cover is added after it, so it draws on top until
        // something hides it.
        root.addView(withId(new VideoView(activity), 99986), new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT, Gravity.CENTER));
        ImageView cover = withId(new ImageView(activity), 99997);
        cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        root.addView(cover, new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        ImageView logo = withId(new ImageView(activity), 99996);
        // The logo starts hidden; nothing here shows it.
        logo.setVisibility(View.GONE);
        root.addView(logo, new FrameLayout.LayoutParams(dp(40), dp(20), Gravity.TOP | Gravity.START));

        LinearLayout top = new LinearLayout(activity);
        top.setGravity(Gravity.CENTER_VERTICAL);
        // Top-right row: a checkbox, an empty text label and the close label, each with the id it
        // is looked up by.
        top.addView(withId(new CheckBox(activity), 99989));
        top.addView(label(withId(new TextView(activity), 99983), ""));
        top.addView(label(withId(new TextView(activity), 99981), "关闭"));
        root.addView(top, new FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.TOP | Gravity.END));

        LinearLayout bottom = withId(new LinearLayout(activity), 99995);
        bottom.setGravity(Gravity.CENTER_VERTICAL);
        // 0xE6FFFFFF is white at alpha 0xE6, about 90% opaque, so the bar stays readable over the
        // video.
        bottom.setBackgroundColor(0xE6FFFFFF);
        bottom.setPadding(dp(12), dp(8), dp(12), dp(8));
        bottom.addView(withId(new ImageView(activity), 99990), new LinearLayout.LayoutParams(dp(48), dp(48)));
        LinearLayout texts = new LinearLayout(activity);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPadding(dp(8), 0, dp(8), 0);
        TextView title = withId(new TextView(activity), 99991);
        title.setTextColor(Color.BLACK);
        texts.addView(title);
        TextView desc = withId(new TextView(activity), 99992);
        desc.setTextColor(Color.DKGRAY);
        texts.addView(desc);
        // Width 0 with weight 1 gives the texts the room between the icon and the button.
        bottom.addView(texts, new LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f));
        bottom.addView(withId(new Button(activity), 99993));
        root.addView(bottom, new FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT, Gravity.BOTTOM));
        return root;
    }

    private TextView label(TextView view, String text) {
        view.setText(text);
        view.setTextColor(Color.WHITE);
        // 0x80000000 is black at half alpha, a dim backing for white text over the video.
        view.setBackgroundColor(0x80000000);
        view.setPadding(dp(10), dp(4), dp(10), dp(4));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        params.leftMargin = dp(8);
        view.setLayoutParams(params);
        return view;
    }

    /**
     * Returns the same view with its own type, so setting an id can be chained into construction.
     */
    private static <T extends View> T withId(T view, int id) {
        view.setId(id);
        return view;
    }

    private int dp(int value) {
        // Rounds dp to the nearest pixel: dp(48) at density 2.75 is 132.
        return Math.round(value * activity.getResources().getDisplayMetrics().density);
    }
}
