package com.welsalin.jbp.fragment;

import com.welsalin.jbp.task.ShareManager;

class ShareRunnable implements Runnable {
    final WebFragment fragment;
    final String shareTitle;
    final String shareUrl;
    final int shareType;
    ShareRunnable(WebFragment webFragment, String title, String url, int type) {
        this.fragment = webFragment;
        this.shareTitle = title;
        this.shareUrl = url;
        this.shareType = type;
    }

    @Override
    public void run() {
        ShareManager.getInstance().share(fragment.getActivity(), shareTitle, shareUrl, shareType);
    }
}
