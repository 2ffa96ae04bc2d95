/*
 * Stand-in for the JPush client (cn.jpush.android.api.JPushInterface), which no registry serves:
 * there is no push server here, so the alias the app sets is only kept in memory.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    /** The alias last set, the name a push server would send this device's messages to. */
    public static volatile String alias;

    public static void setAlias(Context context, int sequence, String alias) {
        JPushInterface.alias = alias;
    }
}
