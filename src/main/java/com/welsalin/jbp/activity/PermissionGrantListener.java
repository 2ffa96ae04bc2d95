/*
 * Result callback for the web activity's phone-state and storage request: a grant loads app data
 * through the shared loader with the activity's context, and a denial is ignored.
 */
package com.welsalin.jbp.activity;

import com.welsalin.jbp.util.AppDataLoader;
import com.welsalin.jbp.util.PermissionRequester;

class PermissionGrantListener implements PermissionRequester.PermissionCallback {

    final WebActivity activity;

    PermissionGrantListener(WebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGranted() {
        AppDataLoader.getInstance().load(activity.context);
    }

    @Override
    public void onDenied() {
    }
}
