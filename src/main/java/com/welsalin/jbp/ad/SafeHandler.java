/*
 * Handler that passes each non-null message to a listener it holds only weakly; once the listener
 * has been garbage-collected, messages are dropped instead of keeping the listener alive.
 */
package com.welsalin.jbp.ad;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class SafeHandler extends Handler {
    private final WeakReference<MessageListener> listenerRef;
    public SafeHandler(MessageListener listener){
        this.listenerRef = new WeakReference<>(listener);
    }
    @Override
    public void handleMessage(Message msg) {
        MessageListener listener = listenerRef.get();
        if (null != listener && null != msg){
            listener.handleMsg(msg);
        }
    }

    public interface MessageListener {
        void handleMsg(Message msg);
    }
}
