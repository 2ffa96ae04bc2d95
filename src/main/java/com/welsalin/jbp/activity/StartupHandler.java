/*
 * Handler bound to one startup activity. Message 1 finishes startup. Message 2 increments the
 * activity's counter and re-posts itself every 200 ms until ten ticks, then sends message 1. Other
 * codes are ignored.
 */
package com.welsalin.jbp.activity;

import android.os.Handler;
import android.os.Message;

class StartupHandler extends Handler {

    final StartupActivity activity;

    StartupHandler(StartupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1: {
                activity.finishStartup();
                break;
            }

            case 2: {
                activity.tickCount++;
                if (activity.tickCount >= 10) {
                    sendEmptyMessage(1);
                } else {
                    sendEmptyMessageDelayed(2, 200);
                }
                break;
            }

            default: {
                break;
            }
        }
    }
}
