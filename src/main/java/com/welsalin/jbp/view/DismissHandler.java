/*
 * Handler for which every message, whatever its code, makes its FloatToast hide.
 */
package com.welsalin.jbp.view;

import android.os.Handler;
import android.os.Message;

class DismissHandler extends Handler {
    final FloatToast owner ;

    DismissHandler(FloatToast owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        owner.hide();
    }
}
