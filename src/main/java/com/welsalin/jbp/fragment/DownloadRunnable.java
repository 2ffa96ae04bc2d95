/*
 * Deferred download request: it keeps the fragment and the package, URL and type values, and when
 * run hands them to the AppTaskManager singleton together with the fragment's current activity.
 */
package com.welsalin.jbp.fragment;

import com.welsalin.jbp.task.AppTaskManager;

class DownloadRunnable implements Runnable {
    final WebFragment fragment;
    final String packageName;
    final String url;
    final int objectType;
    DownloadRunnable(WebFragment webFragment, String packageName, String url, int objectType) {
        this.fragment = webFragment;
        this.packageName = packageName;
        this.url = url;
        this.objectType = objectType;
    }

    @Override
    public void run() {
        AppTaskManager.getInstance().download(fragment.getActivity(), packageName, url, objectType);
    }
}
