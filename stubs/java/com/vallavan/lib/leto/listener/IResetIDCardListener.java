/*
 * Stand-in for the Leto engine's real-name (ID card) reset listener (com.vallavan.lib.leto.listener).
 */
package com.vallavan.lib.leto.listener;

import android.content.Context;

public interface IResetIDCardListener {
    void notify(Context context, String idCard);
}
