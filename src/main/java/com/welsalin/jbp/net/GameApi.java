/*
 * Builds and sends the login, rule-fetching, reporting and config requests, each through a fresh
 * HttpRequest whose form map is filled and then posted, or sent as a GET for fetchConfig. Most
 * methods assemble the same JSON fields, adding the stored account's user id with an mlb_ prefix
 * when one is saved. The callback is handed to HttpRequest, which later delivers the decrypted
 * response body or an error code on the main thread. Form fields live in one HashMap, so a later
 * put with the same key replaces an earlier one.
 */
package com.welsalin.jbp.net;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.welsalin.jbp.application.MainApplication;
import com.welsalin.jbp.reward.InstalledAppsChecker;
import com.welsalin.jbp.util.AppDataLoader;
import com.welsalin.jbp.util.CipherUtil;
import com.welsalin.jbp.util.PrefsStore;
import com.tallenix.jpnative.JPFunc;
import com.tallenix.tools.Logger;
import com.tallenix.tools.Parsers;
import com.tallenix.tools.UriUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Each call sends one POST or GET to the URL from JPFunc.gab(n). Most calls carry a JSON map
 * passed through CipherUtil.encrypt in the "r" field, plus plain form fields.
 */
public class GameApi {
    private static Logger LOG = Logger.forTag(GameApi.class.getSimpleName());

    public static void login(String code, String idCode, String userId, String inviteCode, ResultCallback<String> callback) {
        String url = JPFunc.gab(1);
        HttpRequest request = new HttpRequest(url);
        Map<String, String> params = request.getParams();
        Map<String, Object> data = new HashMap<>();
        data.put("code", code);
        // Null ids are left out of the JSON map rather than sent as null values.
        if (idCode != null) {
            data.put("idCode", idCode);
        }
        if (userId != null) {
            data.put("userId", userId);
        }
        if (inviteCode != null) {
            data.put("inviteCode", inviteCode);
        }
        data.put("versionType", 10);
        params.put("r", encryptParams(data));
        // These two form fields are encrypted directly with CipherUtil.encrypt rather than through
        // encryptParams, so they sit beside r as separate ciphertexts.
        params.put("deviceInfo2", CipherUtil.encrypt(AppDataLoader.getInstance().getDeviceInfo()));

        params.put("rba", CipherUtil.encrypt(InstalledAppsChecker.buildInstalledAppsStatus()));

        request.post(callback);
    }

    public static void getBookRewardRules(String bookId, ResultCallback<String> callback) {
        String url = JPFunc.gab(8);
        HttpRequest request = new HttpRequest(url);
        Map<String, String> params = request.getParams();
        Map<String, Object> data = new HashMap<>();
        String userId = PrefsStore.getAccount(MainApplication.getContext()).getUserId();
        // With a saved user id of 42 the JSON gets userId mlb_42; an empty or null id leaves the
        // key out entirely.
        if (!TextUtils.isEmpty(userId)) {
            data.put("userId", "mlb_" + userId);
        }
        data.put("versionType", 10);
        data.put("platform", Parsers.parseLongSafely("2"));
        data.put("clientVersion", "2.0.1");
        data.put("channel", MainApplication.getChannel());
        params.put("r", encryptParams(data));
        // bookId is a plain form field beside r, not part of the encrypted JSON.
        if (bookId != null) {
            params.put("bookId", bookId);
        }
        request.post(callback);
    }

    public static void submitTask(String userId, ResultCallback<String> callback) {
        String url = JPFunc.gab(10);
        HttpRequest request = new HttpRequest(url);
        Map<String, String> params = request.getParams();
        Map<String, Object> data = new HashMap<>();
        // Unlike the rule and report calls, the caller's userId goes into the JSON as given, with
        // no mlb_ prefix and no lookup in PrefsStore.
        if (!TextUtils.isEmpty(userId)) {
            data.put("userId", userId);
        }
        data.put("versionType", 10);
        data.put("platform", Parsers.parseLongSafely("2"));
        data.put("clientVersion", "2.0.1");
        data.put("channel", MainApplication.getChannel());
        // Logs the JSON before encryption, so the log shows the plain field values.
        LOG.log(JSON.toJSONString(data));
        params.put("r", encryptParams(data));
        // taskId is a fixed value, not taken from any argument.
        params.put("taskId", "103149");
        request.post(callback);
    }

    public static void fetchConfig(String params, ResultCallback<String> callback) {
        // The form map stays empty, so HttpRequest sends the GET to the URL from JPFunc.gab(2)
        // exactly as returned.
        String url = JPFunc.gab(2);
        HttpRequest request = new HttpRequest(url);
        request.get(callback);
    }

    /**
     * Serializes the map to JSON with fastjson and encrypts it. If either step throws, the stack
     * trace is printed and an empty string is returned, so the request still goes out with an
     * empty r field.
     */
    private static String encryptParams(Map<String, Object> data) {
        String encodeData = "";
        try {
            encodeData = CipherUtil.encrypt(JSON.toJSONString(data));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encodeData;
    }

    public static void getNewsRewardRules(String params, ResultCallback<String> callback) {
        String url = JPFunc.gab(4);
        HttpRequest request = new HttpRequest(url);
        Map<String, String> formParams = request.getParams();
        Map<String, Object> data = new HashMap<>();
        String userId = PrefsStore.getAccount(MainApplication.getContext()).getUserId();
        if (!TextUtils.isEmpty(userId)) {
            data.put("userId", "mlb_" + userId);
        }
        data.put("versionType", 10);
        data.put("platform", Parsers.parseLongSafely("2"));
        data.put("clientVersion", "2.0.1");
        data.put("channel", MainApplication.getChannel());
        formParams.put("r", encryptParams(data));
        // The map that UriUtils.parseClientQuery builds from params is added after r, so any key
        // it shares with r replaces that value.
        if (!TextUtils.isEmpty(params)) {
            formParams.putAll(UriUtils.parseClientQuery(params));
        }
        request.post(callback);
    }

    public static void reportNewsReward(int ruleId, String params, ResultCallback<String> callback) {
        String url = JPFunc.gab(5);
        HttpRequest request = new HttpRequest(url);
        Map<String, String> formParams = request.getParams();
        Map<String, Object> data = new HashMap<>();
        String userId = PrefsStore.getAccount(MainApplication.getContext()).getUserId();
        if (!TextUtils.isEmpty(userId)) {
            data.put("userId", "mlb_" + userId);
        }
        data.put("versionType", 10);
        data.put("platform", Parsers.parseLongSafely("2"));
        data.put("clientVersion", "2.0.1");
        data.put("channel", MainApplication.getChannel());
        formParams.put("r", encryptParams(data));
        // ruleId is sent as decimal text, so 7 becomes "7"; like r, it is replaced by the same key
        // from params below.
        formParams.put("ruleId", ruleId + "");
        if (!TextUtils.isEmpty(params)) {
            formParams.putAll(UriUtils.parseClientQuery(params));
        }
        request.post(callback);
    }

    public static void getGameRewardRules(String params, String gameId, ResultCallback<String> callback) {
        String url = JPFunc.gab(7);
        HttpRequest request = new HttpRequest(url);
        Map<String, String> formParams = request.getParams();
        Map<String, Object> data = new HashMap<>();
        String userId = PrefsStore.getAccount(MainApplication.getContext()).getUserId();
        if (!TextUtils.isEmpty(userId)) {
            data.put("userId", "mlb_" + userId);
        }
        data.put("versionType", 10);
        data.put("platform", Parsers.parseLongSafely("2"));
        data.put("clientVersion", "2.0.1");
        data.put("channel", MainApplication.getChannel());
        formParams.put("r", encryptParams(data));
        // Here params is parsed as a JSON object and each top-level value is turned into text with
        // toString, so {"level":3} adds the form field level with value 3.
        if (!TextUtils.isEmpty(params)) {
            Map<String, Object> parsedParams = JSON.parseObject(params, Map.class);
            Map<String, String> stringParams = new HashMap<>();
            for (Map.Entry<String, Object> e : parsedParams.entrySet()) {
                stringParams.put(e.getKey(), e.getValue().toString());
            }
            formParams.putAll(stringParams);
        }
        // gameId is put last, so it wins over any gameId key in params.
        formParams.put("gameId", gameId);
        request.post(callback);
    }

    public static void reportAd(int ruleId, String gameId, String adPlatform, Map<String, String> params, ResultCallback<String> callback) {
        String url = JPFunc.gab(6);
        HttpRequest request = new HttpRequest(url);
        Map<String, String> formParams = request.getParams();
        Map<String, Object> data = new HashMap<>();
        String userId = PrefsStore.getAccount(MainApplication.getContext()).getUserId();
        if (!TextUtils.isEmpty(userId)) {
            data.put("userId", "mlb_" + userId);
        }
        data.put("versionType", 10);
        data.put("platform", Parsers.parseLongSafely("2"));
        data.put("clientVersion", "2.0.1");
        data.put("channel", MainApplication.getChannel());
        formParams.put("r", encryptParams(data));
        formParams.put("adPlatform", adPlatform);
        formParams.put("gameId", gameId);
        formParams.put("ruleId", String.valueOf(ruleId));
        // The caller's map is added last, so its entries replace r, adPlatform, gameId or ruleId
        // when they share a key.
        formParams.putAll(params);
        request.post(callback);
    }

    public static void reportReward(int ruleId, int reward, String bookId, String bookName, int taskId, ResultCallback<String> callback) {
        String url = JPFunc.gab(9);
        HttpRequest request = new HttpRequest(url);
        Map<String, String> params = request.getParams();
        Map<String, Object> data = new HashMap<>();
        String userId = PrefsStore.getAccount(MainApplication.getContext()).getUserId();
        if (!TextUtils.isEmpty(userId)) {
            data.put("userId", "mlb_" + userId);
        }
        data.put("versionType", 10);
        data.put("platform", Parsers.parseLongSafely("2"));
        data.put("clientVersion", "2.0.1");
        data.put("channel", MainApplication.getChannel());
        params.put("r", encryptParams(data));
        // The three int arguments are sent as decimal text. bookId and bookName are added only
        // when non-null, and all of these sit outside the encrypted JSON.
        params.put("taskId", taskId + "");
        params.put("ruleId", ruleId + "");
        params.put("reward", reward + "");
        if (bookId != null) {
            params.put("bookId", bookId);
        }
        if (bookName != null) {
            params.put("bookName", bookName);
        }
        request.post(callback);
    }

}
