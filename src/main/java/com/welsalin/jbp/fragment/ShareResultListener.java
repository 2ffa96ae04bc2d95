/*
 * Passes the share launcher's callbacks on to the fragment: start and finish show and hide a
 * loading indicator, an auth success hands the code and ids to loginWithWxCode, and a share
 * success hands its result on.
 */
package com.welsalin.jbp.fragment;

import com.welsalin.jbp.share.ShareLauncher;

class ShareResultListener implements ShareLauncher.ShareResultListener {
    final WebFragment fragment;
    ShareResultListener(WebFragment webFragment) {
        this.fragment = webFragment;
    }

    @Override
    public void onFinished() {
        fragment.dismissLoading();
    }

    @Override
    public void onStart() {
        fragment.showEmptyLoading();
    }

    @Override
    public void onAuthSuccess(int shareType, String code, String idCode, String userId) {
        fragment.loginWithWxCode(shareType, code, idCode, userId);
    }

    @Override
    public void onShareSuccess(int resultCode, String shareId) {
        fragment.onWeixinShareResult(resultCode, shareId);
    }
}
