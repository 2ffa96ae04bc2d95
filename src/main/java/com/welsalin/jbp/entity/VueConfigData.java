/*
 * Bean with one flag; a new instance holds false, so a default config shows no splash ad.
 */
package com.welsalin.jbp.entity;

/**
 * The page's configuration as setConfig stored it. Without one, no splash ad is shown.
 */
public class VueConfigData {
    private boolean adSplashShow;

    public boolean isAdSplashShow() {
        return this.adSplashShow;
    }

    public void setAdSplashShow(boolean adSplashShow) {
        this.adSplashShow = adSplashShow;
    }
}
