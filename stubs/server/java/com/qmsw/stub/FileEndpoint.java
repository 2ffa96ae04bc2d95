/*
 * Part of the stand-in server (see StubServer): files to download, such as an app's apk or an
 * image. GET /files/<name>?size=N answers N bytes (default 64 KiB) with a length header (in
 * chunks with none when chunked=1 is given); a name
 * ending in .png answers a small PNG image; /files/missing/... answers 404; pause=MS waits that long
 * before answering, so that a download is still running when a test cancels it.
 */
package com.qmsw.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class FileEndpoint implements HttpHandler {
    /** A 2x2 red PNG. */
    static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAEElEQVR42mO4o6EBRAwQCgAjrgSxd194GgAAAABJRU5ErkJggg==");

    private final AtomicInteger downloads = new AtomicInteger();

    public int downloadCount() {
        return downloads.get();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/files/missing/")) {
            StubServer.send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        downloads.incrementAndGet();
        if (path.endsWith(".png")) {
            StubServer.send(exchange, 200, "image/png", PNG);
            return;
        }
        Map<String, String> query = StubServer.parseForm(exchange.getRequestURI().getRawQuery());
        int size = query.containsKey("size") ? Integer.parseInt(query.get("size")) : 64 * 1024;
        if (query.containsKey("pause")) {
            try {
                Thread.sleep(Long.parseLong(query.get("pause")));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        byte[] body = new byte[size];
        for (int i = 0; i < size; i++) {
            body[i] = (byte) i;
        }
        String type = path.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
        StubServer.send(exchange, 200, type, body, query.containsKey("chunked"));
    }
}
