/*
 * Shows an ad landing page full screen. show picks the content view by type, either an image or a
 * WebView that loads a URL or raw HTML. open then wraps that view with a close label on top and an
 * action button below, and shows the Dialog. EndCardDialog uses open as well. Both the close label
 * and a back cancel go to onClose, while button taps go to onClick without dismissing.
 */
package com.vallavan.lib.leto.api.ad.dialog;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.leto.game.base.util.GlideUtil;
import com.leto.game.base.util.MResource;
import com.vallavan.lib.leto.api.constant.Constant;

/** The ad's landing page: a web page (url or html) or an image, with a button to its goal and a close. */
public class LandingPageDialog {
    public interface LandingPageListener {
        void onClick();

        void onClose();
    }

    /**
     * Read when show runs, so set it before calling show. By default back closes the page.
     */
    private boolean cancelable = true;
    private Dialog dialog;

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /** @param type Constant.yk_type_url, yk_type_image or yk_type_html */
    public void show(Context context, String content, int type, final LandingPageListener listener) {
        View page;
        // Any type other than image or url falls to the HTML branch below.
        if (type == Constant.yk_type_image) {
            ImageView image = new ImageView(context);
            GlideUtil.load(context, content, image);
            page = image;
        } else {
            WebView web = new WebView(context);
            web.getSettings().setJavaScriptEnabled(true);
            // A plain WebViewClient keeps link navigation inside this WebView instead of handing
            // it to a browser.
            web.setWebViewClient(new WebViewClient());
            if (type == Constant.yk_type_url) {
                web.loadUrl(content);
            } else {
                // With a null base URL, relative links in the HTML cannot resolve.
                web.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
            }
            page = web;
        }
        String action = context.getString(MResource.getIdByName(context, "R.string.leto_video_go_detail"));
        // The listener's methods become the Runnables; the returned Dialog is kept for isShowing
        // and dismiss.
        dialog = open(context, page, action, cancelable, listener::onClick, listener::onClose);
    }

    /** A full-screen page: a close at the top, the content, an action button at the bottom. */
    static Dialog open(Context context, View content, String action, boolean cancelable,
                       final Runnable onClick, final Runnable onClose) {
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        TextView close = new TextView(context);
        close.setText("关闭");
        close.setTextColor(Color.DKGRAY);
        close.setTextSize(16);
        close.setPadding(32, 24, 32, 24);
        // Dismiss runs before onClose, so the listener sees the dialog already gone. dismiss does
        // not fire the cancel listener, so onClose runs only once here.
        close.setOnClickListener(v -> {
            dialog.dismiss();
            onClose.run();
        });
        LinearLayout.LayoutParams closeParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        closeParams.gravity = Gravity.END;
        root.addView(close, closeParams);
        // Height 0 with weight 1 gives the content all the height between the close label and the
        // button.
        root.addView(content, new LinearLayout.LayoutParams(MATCH_PARENT, 0, 1f));
        Button button = new Button(context);
        button.setText(action);
        // The button leaves the dialog open; closing after a click is up to onClick.
        button.setOnClickListener(v -> onClick.run());
        root.addView(button, new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        dialog.setContentView(root);
        // When not cancelable, back does nothing and the close label is the only way out.
        dialog.setCancelable(cancelable);
        // A cancel through back reaches onClose, but a call to dismiss() from code does not.
        dialog.setOnCancelListener((DialogInterface d) -> onClose.run());
        dialog.show();
        return dialog;
    }
}
