/*
 * When run, asks the activity for its runtime permissions and goes on to the special-access checks
 * only when checkPermissions returns true.
 */
package com.welsalin.jbp.activity;

/**
 * Posted when a reward action is blocked: shows the permission rationale while phone state or
 * storage is missing, else the usage access or the overlay dialog, whichever is missing first.
 */
class AccessCheckTask implements Runnable {

    final WebActivity activity;

    AccessCheckTask(WebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.checkPermissions()) {
            activity.checkSpecialAccess();
        }
    }
}
