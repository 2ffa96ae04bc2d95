/*
 * Keeps the saved account, invite code, splash data, theme and page config as string or boolean
 * entries in one private preferences file. The save methods store raw JSON without checking it.
 * The typed getters parse it with fastjson on every read, so a bad or missing value becomes null
 * or a fresh default object only when it is read.
 */
package com.welsalin.jbp.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.welsalin.jbp.entity.AccountData;
import com.welsalin.jbp.entity.UiConfigData;
import com.welsalin.jbp.entity.VueConfigData;

/**
 * The app's stored settings, in one SharedPreferences file. JSON values are kept as given and
 * parsed when read.
 */
public class PrefsStore {
    /**
     * Every getter and setter opens this same file name, so changing it loses all stored values.
     */
    private static final String NAME = "jbp_prefs";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    private static String get(Context context, String key) {
        // A missing key reads as the empty string, which parse treats as having no value.
        return prefs(context).getString(key, "");
    }

    private static void save(Context context, String key, String value) {
        // apply updates the in-memory copy at once and writes to disk in the background, so a read
        // right after a save already sees the new value.
        prefs(context).edit().putString(key, value).apply();
    }

    private static <T> T parse(String json, Class<T> type) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return JSON.parseObject(json, type);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Never null: without a stored account the result has no user id.
     */
    public static AccountData getAccount(Context context) {
        AccountData account = parse(get(context, "account"), AccountData.class);
        return account != null ? account : new AccountData();
    }

    public static void saveAccount(Context context, String accountJson) {
        save(context, "account", accountJson);
    }

    public static String getInviteCode(Context context) {
        // The plain string getters return the empty string when nothing has been saved.
        return get(context, "invite_code");
    }

    public static void saveInviteCode(Context context, String inviteCode) {
        save(context, "invite_code", inviteCode);
    }

    public static String getMiniGame(Context context) {
        return get(context, "mini_game");
    }

    public static void saveMiniGame(Context context, String gameJson) {
        save(context, "mini_game", gameJson);
    }

    public static String getSplashPath(Context context) {
        return get(context, "splash_path");
    }

    public static void saveSplashPath(Context context, String path) {
        save(context, "splash_path", path);
    }

    public static String getSplashUrl(Context context) {
        return get(context, "splash_url");
    }

    public static void saveSplashUrl(Context context, String url) {
        save(context, "splash_url", url);
    }

    /**
     * Null when no theme has been stored.
     */
    public static UiConfigData getUiConfig(Context context) {
        return parse(get(context, "ui_config"), UiConfigData.class);
    }

    public static void saveUiConfig(Context context, String themeJson) {
        save(context, "ui_config", themeJson);
    }

    /**
     * Never null: without a stored config every switch is off.
     */
    public static VueConfigData getVueConfig(Context context) {
        VueConfigData config = parse(get(context, "vue_config"), VueConfigData.class);
        return config != null ? config : new VueConfigData();
    }

    public static void saveVueConfig(Context context, String configJson) {
        save(context, "vue_config", configJson);
    }

    public static boolean isReaderTheme(Context context) {
        // Returns false until saveReaderTheme has stored a value; this boolean is kept beside the
        // JSON entries, not inside them.
        return prefs(context).getBoolean("reader_theme", false);
    }

    public static void saveReaderTheme(Context context, boolean isNightMode) {
        prefs(context).edit().putBoolean("reader_theme", isNightMode).apply();
    }
}
