/*
 * Part of the stand-in server (see StubServer): the payment plugin's trade query endpoint.
 */
package com.qmsw.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * POST tradeNo=... answers {"responseCode", "transStatus", "responseMsg"}. A trade is unpaid
 * (A005) until a test's own call sets its states; each query takes the next state set, and the
 * last one stays. A request without a trade number is refused with A002 "E001#缺少订单号".
 */
public final class TradeEndpoint implements HttpHandler {
    public static final String PAID = "A001";
    public static final String PROCESSING = "A003";
    public static final String WAITING = "A004";
    public static final String UNPAID = "A005";

    private final Map<String, Deque<String>> states = new ConcurrentHashMap<>();
    private final AtomicInteger queries = new AtomicInteger();

    /** Sets the states that the next queries of this trade answer, in order. */
    public void setStates(String tradeNo, String... transStatus) {
        states.put(tradeNo, new ArrayDeque<>(Arrays.asList(transStatus)));
    }

    public int queryCount() {
        return queries.get();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        queries.incrementAndGet();
        String tradeNo = StubServer.parseForm(StubServer.readBody(exchange)).get("tradeNo");
        JSONObject reply = new JSONObject();
        if (tradeNo == null || tradeNo.isEmpty()) {
            reply.put("responseCode", "A002");
            reply.put("responseMsg", "E001#缺少订单号");
        } else {
            String status = nextState(tradeNo);
            reply.put("responseCode", "A000");
            reply.put("transStatus", status);
            reply.put("responseMsg", PAID.equals(status) ? "支付成功" : "未完成支付");
        }
        StubServer.sendText(exchange, 200, "application/json", reply.toString());
    }

    private String nextState(String tradeNo) {
        Deque<String> queue = states.get(tradeNo);
        if (queue == null || queue.isEmpty()) {
            return UNPAID;
        }
        synchronized (queue) {
            return queue.size() > 1 ? queue.poll() : queue.peek();
        }
    }
}
