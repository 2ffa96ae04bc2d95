package com.welsalin.jbp.activity;

import com.welsalin.jbp.fragment.WebFragment;

/**
 * Passes fragment callbacks to the activity's package-private methods.
 */
class WebFragmentCallbackAdapter implements WebFragment.WebFragmentCallback {

    final WebActivity activity;

    WebFragmentCallbackAdapter(WebActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean isDownloadBlocked() {
        return activity.checkLoginRequired();
    }

    @Override
    public boolean isRewardBlocked() {
        return activity.requestPermissionsIfNeeded();
    }

    @Override
    public boolean isLoginBlocked() {
        return activity.requestPermissionsAsync();
    }

    @Override
    public void onTitleChanged(String title) {
        activity.setTitle(title);
    }

    @Override
    public void onPermissionsRequested(String url) {
        // Uses the static helper because loadUrl is private; the helper requests the permissions
        // listed for the URL.
        WebActivity.callLoadUrl(activity, url);
    }
}
