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
    public void onAuthSuccess(int resultCode, String code, String unionId, String avatarUrl) {
        fragment.submitWithCallback(resultCode, code, unionId, avatarUrl);
    }

    @Override
    public void onShareSuccess(int resultCode, String message) {
        fragment.onWeixinShareResult(resultCode, message);
    }
}
