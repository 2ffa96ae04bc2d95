/*
 * Stand-in for Umeng analytics (com.umeng.analytics.MobclickAgent), which no registry serves:
 * page statistics are not collected here, so each call does nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
