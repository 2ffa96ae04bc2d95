/*
 * When run, calls the activity's checkPermissions and ignores its result, so, unlike
 * AccessCheckTask, no special-access check follows.
 */
package com.welsalin.jbp.activity;

/**
 * Posted when a login is blocked because phone state or storage is missing: shows the permission
 * rationale dialog, which leads to the runtime request.
 */
class PermissionRationaleTask implements Runnable {

    final WebActivity activity;

    PermissionRationaleTask(WebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.checkPermissions();
    }
}
