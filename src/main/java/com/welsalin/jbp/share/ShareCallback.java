/*
 * Callback for one share. It releases the launcher's pending platform on success, cancel and
 * error. Only success reports to the listener, using the share id that was given when the share
 * began.
 */
package com.welsalin.jbp.share;

import android.widget.Toast;

import com.welsalin.jbp.social.SocialBaseData;
import com.welsalin.jbp.social.SocialListener;

class ShareCallback implements SocialListener {
    final ShareLauncher owner;
    final String shareId;

    ShareCallback(ShareLauncher owner, String shareId) {
        this.owner = owner;
        this.shareId = shareId;
    }

    @Override
    public void onSuccess(SocialBaseData data) {
        // Releasing before notifying lets a listener start a new share inside onShareSuccess
        // without that new platform being released afterwards.
        owner.cancelPending();
        owner.notifyResult(shareId);
    }

    @Override
    public void onCancel() {
        owner.cancelPending();
    }

    @Override
    public void onError(String error) {
        Toast.makeText(owner.context, "分享失败", Toast.LENGTH_SHORT).show();
        owner.cancelPending();
    }
}
