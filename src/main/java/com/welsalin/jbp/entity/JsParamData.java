/*
 * Bean with a single url field, null until set; BrowserUtil.parseJsParam produces it.
 */
package com.welsalin.jbp.entity;

/**
 * Parameters the page passes as JSON when it opens a native screen.
 */
public class JsParamData {
    private String url;

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
