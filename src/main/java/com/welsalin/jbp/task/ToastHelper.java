/*
 * Shows a toast by starting AwardService with the action "action_show_toast", the text and the
 * duration as extras. The service receives the request, so callers on any thread, such as network
 * callbacks, can use it through the singleton.
 */
package com.welsalin.jbp.task;

import android.content.Context;
import android.content.Intent;

import com.welsalin.jbp.application.MainApplication;
import com.welsalin.jbp.service.AwardService;
import com.tallenix.tools.Logger;

public class ToastHelper {
    private static Logger logger = Logger.forTag(ToastHelper.class.getSimpleName());
    private static ToastHelper instance;
    private Context context;


    private ToastHelper(Context context) {
        this.context = context;
    }


    public static ToastHelper getInstance() {
        if (instance == null) {
            instance = new ToastHelper(MainApplication.getContext());
        }
        return instance;
    }


    public void showToast(final String msg, final int duration) {
        try {
            Intent intent = new Intent(context, AwardService.class);
            intent.setAction("action_show_toast");
            intent.putExtra("extra_text", msg);
            intent.putExtra("extra_duration", duration);
            // If the service can't be started, the exception is swallowed and the message is
            // silently lost.
            context.startService(intent);
        } catch (Exception e) {
        }
    }
}
