/*
 * Builds the end card as a vertical column (large image, icon, title, description) and shows it
 * through LandingPageDialog.open, which adds the close label and action button and creates the
 * Dialog. The listener's onClick and onClose are passed straight through. The returned Dialog is
 * kept only so isShowing can ask about it.
 */
package com.vallavan.lib.leto.api.ad.dialog;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.leto.game.base.ad.bean.mgc.VideoBean;
import com.leto.game.base.util.GlideUtil;
import com.leto.game.base.util.MResource;
import com.vallavan.lib.leto.api.ad.AdBean;

/** The card shown after (or instead of) the video: image, icon, title, description and the ad's button. */
public class EndCardDialog {
    public interface EndCardListener {
        void onClick();

        void onClose();
    }

    private Dialog dialog;

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void show(Context context, AdBean adBean, final EndCardListener listener) {
        // adBean.video and its ext must be non-null; nothing here checks them.
        VideoBean.Ext ext = adBean.video.ext;
        LinearLayout card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setGravity(Gravity.CENTER_HORIZONTAL);
        ImageView image = new ImageView(context);
        GlideUtil.load(context, ext.endimgurl, image);
        // Height 0 with weight 1 gives the image all the height the icon and texts leave.
        card.addView(image, new LinearLayout.LayoutParams(MATCH_PARENT, 0, 1f));
        ImageView icon = new ImageView(context);
        // Falls back to the advertised app's icon when the ext gives no end icon.
        GlideUtil.load(context, TextUtils.isEmpty(ext.endiconurl) ? adBean.dappIconUrl : ext.endiconurl, icon);
        // 144 by 144 raw pixels, not scaled by density.
        card.addView(icon, new LinearLayout.LayoutParams(144, 144));
        for (String text : new String[]{ext.endtitle, ext.enddesc}) {
            TextView view = new TextView(context);
            view.setText(text);
            view.setTextColor(Color.BLACK);
            view.setGravity(Gravity.CENTER);
            card.addView(view, new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        }
        // Without end button text, the button uses the leto_video_go_detail string resource,
        // looked up by name through MResource.
        String action = !TextUtils.isEmpty(ext.endbutton) ? ext.endbutton
                : context.getString(MResource.getIdByName(context, "R.string.leto_video_go_detail"));
        // Cancelable, so back also closes the card and reaches onClose. Each call builds a new
        // dialog and replaces the stored one.
        dialog = LandingPageDialog.open(context, card, action, true, listener::onClick, listener::onClose);
    }
}
