/*
 * Part of the stand-in server (see StubServer): ad tracking. GET /track/... records each hit's
 * path and query, in the order they came, and answers 204.
 */
package com.qmsw.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class TrackingEndpoint implements HttpHandler {
    private final List<String> hits = new CopyOnWriteArrayList<>();

    /** The hits so far, each as path?query. */
    public List<String> hits() {
        return new ArrayList<>(hits);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        hits.add(uri.getRawQuery() == null ? uri.getRawPath() : uri.getRawPath() + "?" + uri.getRawQuery());
        StubServer.send(exchange, 204, "text/plain", new byte[0]);
    }
}
