package com.welsalin.jbp.share;

import android.widget.Toast;

import com.welsalin.jbp.application.MainApplication;
import com.welsalin.jbp.social.SocialBaseData;
import com.welsalin.jbp.social.SocialListener;
import com.welsalin.jbp.social.weixin.SociaWxMsg;

/**
 * Login callback. idCode and userId are the values given to authorize, passed on with the code.
 * Unlike ShareCallback it never releases the platform, which stays until the next share or
 * authorize.
 */
class AuthCallback implements SocialListener {
    final ShareLauncher owner;
    final int shareType;
    final String idCode;
    final String userId;

    AuthCallback(ShareLauncher owner, int shareType, String idCode, String userId) {
        this.owner = owner;
        this.shareType = shareType;
        this.idCode = idCode;
        this.userId = userId;
    }

    @Override
    public void onSuccess(SocialBaseData data) {
        // Only type 1 with SociaWxMsg data is forwarded. Any other type or data is ignored with no
        // callback.
        if (shareType == 1
                && data instanceof SociaWxMsg) {
            SociaWxMsg msg = (SociaWxMsg) data;
            ShareLauncher.ShareResultListener l = owner.listener;
            if (l != null) {
                l.onAuthSuccess(shareType, msg.getCode(), idCode, userId);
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
