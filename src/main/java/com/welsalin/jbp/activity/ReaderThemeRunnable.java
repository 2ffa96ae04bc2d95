/*
 * Runnable carrying a night-mode flag: when run, it passes the flag to the reader activity's theme
 * method, then updates the status bar for the same mode.
 */
package com.welsalin.jbp.activity;

class ReaderThemeRunnable implements Runnable {

    final boolean dark;
    final ReaderActivity activity;

    ReaderThemeRunnable(ReaderActivity activity, boolean dark) {
        this.activity = activity;
        this.dark = dark;
    }

    @Override
    public void run() {
        ReaderActivity.callPostTheme(activity, dark);
        activity.applyStatusBar(dark);
    }
}
