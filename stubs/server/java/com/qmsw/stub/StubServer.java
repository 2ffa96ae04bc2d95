/*
 * Stand-in server for the app's backend and the payment plugin's server, which cannot be had
 * here. It listens on 127.0.0.1 only, keeps its state in memory, and sets the system properties
 * that the app (jbp.server, read by the libjpfunc stand-in) and the plugin (bramelio.server)
 * take their addresses from.
 */
package com.qmsw.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public final class StubServer {
    private final HttpServer http;
    private final TradeEndpoint trades = new TradeEndpoint();
    private final FileEndpoint files = new FileEndpoint();
    private final TrackingEndpoint tracking = new TrackingEndpoint();
    private final BackendEndpoint backend = new BackendEndpoint();

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/bramelio/trade/query", trades);
        http.createContext("/files/", files);
        http.createContext("/track/", tracking);
        http.createContext("/", backend);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
    }

    /** Starts a server on a free port of this machine and points the app and the plugin at it. */
    public static StubServer start() throws IOException {
        return start(0);
    }

    public static StubServer start(int port) throws IOException {
        StubServer server = new StubServer(port);
        System.setProperty("jbp.server", server.baseUrl());
        System.setProperty("bramelio.server", server.baseUrl());
        return server;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public TradeEndpoint trades() {
        return trades;
    }

    public FileEndpoint files() {
        return files;
    }

    public TrackingEndpoint tracking() {
        return tracking;
    }

    public BackendEndpoint backend() {
        return backend;
    }

    public void stop() {
        http.stop(0);
    }

    // ---- helpers shared by the endpoints ----

    static String readBody(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] chunk = new byte[4096];
            for (int n; (n = in.read(chunk)) != -1; ) {
                buf.write(chunk, 0, n);
            }
        }
        return new String(buf.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Decodes a=1&b=2 form or query text. */
    static Map<String, String> parseForm(String text) {
        Map<String, String> map = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return map;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return map;
    }

    static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        send(exchange, status, contentType, body, false);
    }

    /** Chunked, the answer carries no length header. */
    static void send(HttpExchange exchange, int status, String contentType, byte[] body, boolean chunked) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, chunked ? 0 : body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static void sendText(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        send(exchange, status, contentType + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }
}
