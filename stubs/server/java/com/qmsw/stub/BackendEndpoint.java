/*
 * Part of the stand-in server (see StubServer): the app's backend. /api/<n> answers GameApi's
 * calls, /page/1 is the home page. Requests carry "r", the JSON map that the app passes through
 * its shared transform (CipherUtil.encrypt); replies are JSON written in the form CipherUtil.decryptUrl
 * reads. Accounts, the rewards paid and the reward-video counts are kept in memory; the rule
 * tables come from rules.json.
 */
package com.qmsw.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

public final class BackendEndpoint implements HttpHandler {
    /** The language code and index the app's CipherUtil hands to the transform. */
    private static final byte[] LANG = "zh".getBytes(StandardCharsets.UTF_8);
    private static final int INDEX = 1;

    static final String HOME_PAGE = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>趣米</title></head>"
            + "<body><h1>趣米</h1><p>看资讯、读小说、玩游戏、看视频，赚金币。</p></body></html>";

    /** A user of the app; the stand-in takes the WeChat code as the user's WeChat identity. */
    public static final class Account {
        public final String userId;
        public final String name;
        public final String inviteCode;
        public String deviceInfo;
        public String installedApps;

        Account(String userId, String inviteCode) {
            this.userId = userId;
            this.name = "用户" + userId;
            this.inviteCode = inviteCode;
        }
    }

    /** One reward paid: kind is news, book, game or gameVideo; subject the news, book or game id. */
    public static final class Reward {
        public final String userId;
        public final String kind;
        public final String subject;
        public final String name;
        public final int ruleId;
        public final int score;

        Reward(String userId, String kind, String subject, String name, int ruleId, int score) {
            this.userId = userId;
            this.kind = kind;
            this.subject = subject;
            this.name = name;
            this.ruleId = ruleId;
            this.score = score;
        }
    }

    private final JSONObject tables;
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, String> userByWxCode = new HashMap<>();
    private final Set<String> paid = new HashSet<>();
    private final List<Reward> rewards = new ArrayList<>();
    private final Map<String, Integer> videoTasks = new HashMap<>();
    private final List<String> calls = new ArrayList<>();
    private int nextUserId = 1001;

    BackendEndpoint() {
        try (InputStream in = BackendEndpoint.class.getResourceAsStream("/rules.json");
             Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            tables = JSON.parseObject(s.next());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized Account account(String userId) {
        return accounts.get(userId);
    }

    public synchronized List<Reward> rewards() {
        return new ArrayList<>(rewards);
    }

    /** The calls received so far, as "GET /api/2". */
    public synchronized List<String> calls() {
        return new ArrayList<>(calls);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        synchronized (this) {
            calls.add(exchange.getRequestMethod() + " " + path);
        }
        if (path.equals("/page/1")) {
            StubServer.sendText(exchange, 200, "text/html", HOME_PAGE);
            return;
        }
        if (!path.startsWith("/api/")) {
            StubServer.send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        Map<String, String> form = StubServer.parseForm(exchange.getRequestURI().getRawQuery());
        form.putAll(StubServer.parseForm(StubServer.readBody(exchange)));
        JSONObject r = JSON.parseObject(decode(form.get("r")));
        JSONObject reply;
        synchronized (this) {
            reply = answer(path.substring("/api/".length()), form, r != null ? r : new JSONObject());
        }
        if (reply == null) {
            StubServer.send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        StubServer.sendText(exchange, 200, "text/plain", encode(reply.toJSONString()));
    }

    private JSONObject answer(String call, Map<String, String> form, JSONObject r) {
        switch (call) {
            case "1":
                return login(r, form);
            case "2":
                return reply(1, "", new JSONObject().fluentPut("adSplashShow", true));
            case "4":
                return rules(r, "news", form.get("newsId"));
            case "5":
                return report(r, "news", form.get("newsId"), null, form.get("ruleId"));
            case "6":
                return "-1".equals(form.get("ruleId"))
                        ? gameVideo(r, form.get("gameId"))
                        : report(r, "game", form.get("gameId"), form.get("gameName"), form.get("ruleId"));
            case "7":
                return rules(r, "game", form.get("gameId"));
            case "8":
                return rules(r, "book", form.get("bookId"));
            case "9":
                return report(r, "book", form.get("bookId"), form.get("bookName"), form.get("ruleId"));
            case "10":
                return videoTask(r.getString("userId"), form.get("taskId"));
            default:
                return null;
        }
    }

    private JSONObject login(JSONObject r, Map<String, String> form) {
        String code = r.getString("code");
        if (code == null || code.isEmpty()) {
            return reply(0, "缺少微信授权码", null);
        }
        String userId = userByWxCode.get(code);
        if (userId == null) {
            userId = String.valueOf(nextUserId++);
            userByWxCode.put(code, userId);
            accounts.put(userId, new Account(userId, r.getString("inviteCode")));
        }
        Account account = accounts.get(userId);
        account.deviceInfo = decode(form.get("deviceInfo2"));
        account.installedApps = decode(form.get("rba"));
        JSONObject reply = reply(1, "登录成功", null);
        reply.put("userId", account.userId);
        reply.put("name", account.name);
        return reply;
    }

    /** The rule table of a news item, book or game, each rule marked reported once this user was paid. */
    private JSONObject rules(JSONObject r, String kind, String subject) {
        Account account = signedIn(r);
        if (account == null) {
            return reply(0, "请先登录", null);
        }
        JSONObject table = tables.getJSONObject(kind);
        JSONArray rules = new JSONArray();
        for (Object o : ruleList(kind, subject)) {
            JSONObject rule = (JSONObject) ((JSONObject) o).clone();
            rule.put("reported", paid.contains(paidKey(account, kind, subject, rule.getIntValue("id"))) ? 1 : 0);
            rules.add(rule);
        }
        JSONObject data = new JSONObject()
                .fluentPut("taskId", table.getIntValue("taskId"))
                .fluentPut("userId", Long.parseLong(account.userId))
                .fluentPut("rules", rules);
        data.put(kind.equals("news") ? "detailId" : kind + "Id", subject);
        return reply(1, "", data);
    }

    private JSONObject report(JSONObject r, String kind, String subject, String name, String ruleId) {
        Account account = signedIn(r);
        if (account == null) {
            return reply(0, "请先登录", null);
        }
        if (!kind.equals("news") && (name == null || name.isEmpty())) {
            return reply(0, "缺少名称", null);
        }
        for (Object o : ruleList(kind, subject)) {
            JSONObject rule = (JSONObject) o;
            if (String.valueOf(rule.getIntValue("id")).equals(ruleId)) {
                if (!paid.add(paidKey(account, kind, subject, rule.getIntValue("id")))) {
                    return reply(0, "该奖励已领取", null);
                }
                return pay(account, kind, subject, name, rule.getIntValue("id"), rule.getIntValue("score"));
            }
        }
        return reply(0, "没有这条奖励规则", null);
    }

    private JSONObject gameVideo(JSONObject r, String adId) {
        Account account = signedIn(r);
        if (account == null) {
            return reply(0, "请先登录", null);
        }
        return pay(account, "gameVideo", adId, null, -1, tables.getJSONObject("gameVideo").getIntValue("score"));
    }

    private JSONObject pay(Account account, String kind, String subject, String name, int ruleId, int score) {
        rewards.add(new Reward(account.userId, kind, subject, name, ruleId, score));
        return reply(1, "恭喜获得" + score + "金币", new JSONObject().fluentPut("displayDuration", 1));
    }

    /**
     * The reward-video task: data.status is 0 before the first video, 8 while videos are left
     * today, 2 once the daily limit is used up.
     */
    private JSONObject videoTask(String userId, String taskId) {
        JSONObject task = tables.getJSONObject("rewardVideo");
        if (userId == null || !String.valueOf(task.getIntValue("taskId")).equals(taskId)) {
            return reply(0, "任务不存在", null);
        }
        int watched = videoTasks.getOrDefault(userId, 0);
        int limit = task.getIntValue("limit");
        videoTasks.put(userId, watched + 1);
        JSONObject data = new JSONObject()
                .fluentPut("status", watched == 0 ? 0 : watched < limit ? 8 : 2)
                .fluentPut("reward_name", task.getString("reward_name"))
                .fluentPut("reward_amount", task.getIntValue("reward_amount"))
                .fluentPut("alertDuration", task.getIntValue("alertDuration"))
                .fluentPut("extra", userId + ":" + (watched + 1));
        return reply(1, "", data);
    }

    private List<Object> ruleList(String kind, String subject) {
        JSONObject table = tables.getJSONObject(kind);
        JSONArray rules = table.containsKey("rules") ? table.getJSONArray("rules")
                : subject == null ? null : table.getJSONObject("games").getJSONArray(subject);
        return rules == null ? Collections.emptyList() : rules;
    }

    private Account signedIn(JSONObject r) {
        String userId = r.getString("userId");
        return userId != null && userId.startsWith("mlb_") ? accounts.get(userId.substring(4)) : null;
    }

    private static String paidKey(Account account, String kind, String subject, int ruleId) {
        return account.userId + "|" + kind + "|" + subject + "|" + ruleId;
    }

    private static JSONObject reply(int status, String msg, JSONObject data) {
        JSONObject reply = new JSONObject(true).fluentPut("status", status).fluentPut("msg", msg);
        if (data != null) {
            reply.put("data", data);
        }
        return reply;
    }

    // ---- the transform shared with libjpfunc (stubs/native/jpfunc.c) ----

    private static byte[] transform(byte[] data) {
        for (int i = 0; i < data.length; i++) {
            data[i] ^= (byte) (LANG[i % LANG.length] + INDEX * 31 + i * 7 + 0x5A);
        }
        return data;
    }

    static String decode(String base64) {
        if (base64 == null || base64.isEmpty()) {
            return "";
        }
        return new String(transform(Base64.getMimeDecoder().decode(base64)), StandardCharsets.UTF_8);
    }

    static String encode(String text) {
        try {
            return URLEncoder.encode(Base64.getEncoder().encodeToString(transform(text.getBytes(StandardCharsets.UTF_8))), "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
