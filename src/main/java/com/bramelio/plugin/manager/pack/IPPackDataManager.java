/*
 * Parses the plugin server's JSON reply text into a flat map from field name to string value. One
 * shared instance is created eagerly, and callers reach it through getInstance. A parse failure is
 * logged as a warning and never thrown.
 */
package com.bramelio.plugin.manager.pack;

import com.bramelio.plugin.log.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/** Turns the plugin server's replies into field maps. */
public final class IPPackDataManager {
    private static final IPPackDataManager INSTANCE = new IPPackDataManager();

    private IPPackDataManager() {}

    public static IPPackDataManager getInstance() {
        return INSTANCE;
    }

    /**
     * The reply is a JSON object; each field becomes a string entry. A reply that is not JSON
     * gives an empty map.
     */
    public HashMap<String, String> unpackBramelioResp(String resp) {
        HashMap<String, String> map = new HashMap<>();
        try {
            // Parsing fails here, before any entry is put, so a bad reply yields an empty map
            // rather than a partial one.
            JSONObject json = new JSONObject(resp);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // optString turns non-string values into text, so a number 5 becomes "5" and a
                // nested object stays as its JSON text.
                map.put(key, json.optString(key));
            }
        } catch (JSONException e) {
            LogUtils.w("无法解析报文: " + resp);
        }
        return map;
    }
}
