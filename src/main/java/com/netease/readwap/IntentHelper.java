/*
 * Builds and launches ACTION_VIEW intents for URLs, used to hand payment-scheme links to whatever
 * app handles them. openUrl builds the intent, checks that an activity resolves it, then starts
 * it, printing any failure instead of throwing.
 */
package com.netease.readwap;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import java.util.List;

public class IntentHelper {

    public static Intent buildViewIntent(String url) {
        return buildViewIntentWithPackage(url, null);
    }

    /**
     * Returns true for both payment prefixes even when no app resolves the intent, so callers
     * treat the URL as handled either way.
     */
    public static boolean openIfPayScheme(Context context, String url) {
        if (url.startsWith("weixin://wap/pay?")
                || url.startsWith("alipays://platformapi/startApp?")) {
            IntentHelper.openUrl(context, url);
            return true;
        }
        return false;
    }

    public static Intent buildViewIntentWithPackage(String url, String packageName) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (!TextUtils.isEmpty(packageName))
            intent.setPackage(packageName);
        // NEW_TASK is needed because callers may pass a non-Activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static boolean canResolve(Context context, Intent intent) {
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list != null && list.size() > 0;
    }

    public static void openUrl(Context context, String url) {
        try {
            Intent intent = IntentHelper.buildViewIntent(url);
            if (canResolve(context, intent)) {
                context.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
