/*
 * Stand-in for the game SDK's com.leto.game.base.util.MResource: finds a resource of the app by
 * its name, written "R.<type>.<name>".
 */
package com.leto.game.base.util;

import android.content.Context;

public class MResource {
    public static int getIdByName(Context context, String name) {
        String[] parts = name.split("\\.");
        return context.getResources().getIdentifier(parts[2], parts[1], context.getPackageName());
    }
}
