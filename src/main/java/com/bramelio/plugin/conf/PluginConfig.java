/*
 * Builds the plugin's trade query URL from a system property that can point the plugin at another
 * server, falling back to a fixed local address.
 */
package com.bramelio.plugin.conf;

/** Where the payment plugin talks to its server. */
public final class PluginConfig {
    /** System property naming the server's base address; by default this machine. */
    public static final String SERVER_PROPERTY = "bramelio.server";
    private static final String DEFAULT_SERVER = "http://127.0.0.1:8765";

    private PluginConfig() {}

    /** The trade query endpoint. */
    public static String getServerUrl() {
        return System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER) + "/bramelio/trade/query";
    }
}
