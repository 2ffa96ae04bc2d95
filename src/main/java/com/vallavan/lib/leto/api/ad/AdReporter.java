/*
 * Sends tracking GET requests for ad events on one shared background thread, so reports go out in
 * the order they are sent and never block the caller. Results only go to the trace log, and failed
 * reports are not retried.
 */
package com.vallavan.lib.leto.api.ad;

import android.text.TextUtils;

import com.vallavan.lib.leto.trace.LetoTrace;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Sends tracking reports (GET), one after another, off the main thread. */
public class AdReporter {
    private static final String TAG = "AdReporter";
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    /** @param view the ad view whose player size fills __WIDTH__ and __HEIGHT__, or null */
    public static void send(String url, BaseAdView view) {
        // Null or empty URLs are dropped before any work is queued.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Macros are filled on the caller's thread with the view's current size: "w=__WIDTH__"
        // becomes "w=640" for a 640-wide player. With no view, the URL goes out as given.
        final String target = view == null ? url : url.replace("__WIDTH__", String.valueOf(view.videoWidth))
                .replace("__HEIGHT__", String.valueOf(view.videoHeight));
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(target).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    // Asking for the response code is what actually sends the request.
                    LetoTrace.d(TAG, conn.getResponseCode() + " " + target);
                } catch (IOException e) {
                    LetoTrace.d(TAG, "report failed: " + target + " " + e);
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }
}
