/*
 * Stand-in for the Leto engine's account sync (com.vallavan.lib.leto.MgcAccountManager). The
 * stand-in engine keeps no per-user state, so a sync only reports that it is done.
 */
package com.vallavan.lib.leto;

import android.content.Context;

public class MgcAccountManager {

    public static void syncAccount(Context context, String userId, String token, boolean silent, Runnable onSynced) {
        if (onSynced != null) {
            onSynced.run();
        }
    }
}
