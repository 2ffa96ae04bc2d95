/*
 * Lazily created singleton around one OkHttpClient built with a 15-second connect timeout and a
 * 30-second read timeout; every getClient call returns the same client.
 */
package com.welsalin.jbp.net;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * The one OkHttpClient that HttpRequest and Downloader share, so they share its connection pool.
 */
public class HttpClientHolder {
    private static HttpClientHolder instance;

    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    /**
     * Synchronized so two threads racing on first use can't build two holders, and with them two
     * clients.
     */
    public static synchronized HttpClientHolder getInstance() {
        if (instance == null) {
            instance = new HttpClientHolder();
        }
        return instance;
    }

    public OkHttpClient getClient() {
        return client;
    }
}
