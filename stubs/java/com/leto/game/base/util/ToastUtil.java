/*
 * Stand-in for the game SDK's com.leto.game.base.util.ToastUtil: shows a short toast.
 */
package com.leto.game.base.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    public static void s(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
