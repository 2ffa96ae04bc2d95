/*
 * Immutable holder for the name of the platform that served an ad; no value is checked here.
 */
package com.vallavan.lib.leto.api.ad;

/** The ad platform that served an ad ("adview", "yike", "hongyiapi", ...). */
public class AdConfig {
    private final String platform;

    public AdConfig(String platform) {
        this.platform = platform;
    }

    public String getPlatform() {
        return platform;
    }
}
