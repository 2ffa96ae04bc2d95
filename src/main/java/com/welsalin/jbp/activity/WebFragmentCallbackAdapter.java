/*
 * Answers the web fragment's gate queries by delegating to the activity, each returning true when
 * the action is blocked. Downloads wait on install permission, rewards on runtime permissions and
 * special access, and login on runtime permissions. Title changes and permission-list requests are
 * passed straight through.
 */
package com.welsalin.jbp.activity;

import com.welsalin.jbp.fragment.WebFragment;

class WebFragmentCallbackAdapter implements WebFragment.WebFragmentCallback {

    final WebActivity activity;

    WebFragmentCallbackAdapter(WebActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean isDownloadBlocked() {
        return activity.isInstallBlocked();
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
        activity.setTitleText(title);
    }

    @Override
    public void onPermissionsRequested(String permissions) {
        // Uses the static helper because requestPermissionList is private.
        WebActivity.callRequestPermissionList(activity, permissions);
    }
}
