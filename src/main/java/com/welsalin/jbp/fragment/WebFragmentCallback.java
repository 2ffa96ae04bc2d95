package com.welsalin.jbp.fragment;

import com.welsalin.jbp.share.ShareLauncher;

class WebFragmentCallback implements ShareLauncher.ShareResultListener {
    final WebFragment fragment;
    WebFragmentCallback(WebFragment webFragment) {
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
