package com.welsalin.jbp.share;

import android.widget.Toast;

import com.welsalin.jbp.application.MainApplication;
import com.welsalin.jbp.social.SocialBaseData;
import com.welsalin.jbp.social.SocialListener;
import com.welsalin.jbp.social.weixin.SociaWxMsg;

/**
 * Login callback. title and content carry the openGame and openInvite values given to authorize.
 * Unlike ShareCallback it never releases the platform, which stays until the next share or
 * authorize.
 */
class AuthCallback implements SocialListener {
    final ShareLauncher owner;
    final int shareType;
    final String title;
    final String content;

    AuthCallback(ShareLauncher owner, int shareType, String title, String content) {
        this.owner = owner;
        this.shareType = shareType;
        this.title = title;
        this.content = content;
    }

    @Override
    public void onSuccess(SocialBaseData data) {
        // Only type 1 with SociaWxMsg data is forwarded. Any other type or data is ignored with no
        // callback.
        if (shareType == 1
                && data instanceof SociaWxMsg) {
            SociaWxMsg state = (SociaWxMsg) data;
            ShareLauncher.ShareResultListener l = owner.listener;
            if (l != null) {
                // The message code is passed in the listener's userId parameter.
                l.onAuthSuccess(shareType, state.getCode(), title, content);
            }
        }
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onError(String error) {
        Toast.makeText(MainApplication.getContext(), "授权失败", Toast.LENGTH_SHORT).show();
    }
}
