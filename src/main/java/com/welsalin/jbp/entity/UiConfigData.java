/*
 * Holds three UI settings as raw strings: splash, titleColor and titleTextDark. Nothing here
 * parses or checks them, so each one is null until its setter is called.
 */
package com.welsalin.jbp.entity;

public class UiConfigData {

    private String splash;

    private String titleColor;

    private String titleTextDark;

    public String getSplash() {
        return this.splash;
    }

    public String getTitleColor() {
        return this.titleColor;
    }

    public String getTitleTextDark() {
        return this.titleTextDark;
    }

    public void setSplash(String splash) {
        this.splash = splash;
    }

    public void setTitleColor(String titleColor) {
        this.titleColor = titleColor;
    }

    public void setTitleTextDark(String titleTextDark) {
        this.titleTextDark = titleTextDark;
    }
}
