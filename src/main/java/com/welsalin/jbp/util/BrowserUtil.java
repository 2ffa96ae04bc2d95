/*
 * Small static helpers for the page: one opens a URL with an ACTION_VIEW intent, the other turns
 * the page's JSON parameters into a JsParamData. Failures in both are caught and printed instead
 * of thrown.
 */
package com.welsalin.jbp.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.welsalin.jbp.entity.JsParamData;

public class BrowserUtil {
    /**
     * Opens url in the system browser (or the app that handles its scheme); nothing happens when
     * it is empty or nothing can open it.
     */
    public static void openUrl(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets a non-activity context, such as the application one, start the viewer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * The page's JSON parameters; never null, so a missing or broken value gives no url.
     */
    public static JsParamData parseJsParam(String json) {
        JsParamData data = null;
        try {
            data = JSON.parseObject(json, JsParamData.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null result or any parse exception falls back to an empty JsParamData, whose url is
        // null.
        return data != null ? data : new JsParamData();
    }
}
