/*
 * Reloads the given WebFragment's current URL and leaves its history flag untouched.
 */
package com.welsalin.jbp.fragment;

class WebFragmentReloadTask implements Runnable {
    final WebFragment fragment;
    WebFragmentReloadTask(WebFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.loadUrl();
    }
}
