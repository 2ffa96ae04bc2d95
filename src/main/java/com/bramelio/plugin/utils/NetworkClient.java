/*
 * Performs one blocking, form-encoded POST and returns the reply body as UTF-8 text. Every failure
 * becomes a null result: a connection or I/O error, a non-200 status, or a call made on Android's
 * main thread, where the request throws.
 */
package com.bramelio.plugin.utils;

import com.bramelio.plugin.log.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public final class NetworkClient {
    /**
     * Applied to both connecting and reading, so one request can wait about 20 seconds in all
     * before it fails.
     */
    private static final int TIMEOUT_MS = 10000;

    private NetworkClient() {}

    /** POSTs body to url; the reply text, or null when the request fails. */
    public static String request(String url, String body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // The body is sent as UTF-8. A null body throws here and ends in the null return
            // below.
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            // Any status other than 200, including other 2xx codes, counts as failure. The finally
            // block still disconnects.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] chunk = new byte[4096];
                // Reads in 4096-byte chunks until read returns -1. Decoding waits until all bytes
                // are in, so a multi-byte character split across two chunks stays whole.
                for (int n; (n = in.read(chunk)) != -1; ) {
                    buf.write(chunk, 0, n);
                }
            }
            return new String(buf.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            LogUtils.w("请求失败: " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
