/*
 * Tells the requesting WebActivity how a runtime permission request ended: a grant needs no action
 * here, while a denial shows a short toast through the activity.
 */
package com.welsalin.jbp.activity;

import com.welsalin.jbp.util.PermissionRequester;

/**
 * Result of the permissions the page asked for: the page checks a granted one itself
 * (checkPermission); a refusal is told to the user.
 */
class PermissionGrantCallback implements PermissionRequester.PermissionCallback {

    final WebActivity activity;

    PermissionGrantCallback(WebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGranted() {
    }

    @Override
    public void onDenied() {
        activity.showToast("权限被拒绝，相关功能无法使用");
    }
}
