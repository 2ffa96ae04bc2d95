/*
 * Shows a custom centred toast when started with action_show_toast, taking the text from
 * extra_text and the duration from extra_duration, which defaults to short. onHandleIntent runs on
 * the IntentService worker thread, so it posts a Message to a ToastHandler bound to the main
 * looper. That handler unpacks the text and duration and calls showToast on the main thread. Other
 * actions and null intents are ignored.
 */
package com.welsalin.jbp.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.qmsw.app.R;
import com.tallenix.tools.Logger;

public class AwardService extends IntentService {
    private static Logger logger = Logger.forTag(AwardService.class.getSimpleName());
    private Context appContext;
    /**
     * Created on the first toast request and reused after that. Because it is bound to the main
     * looper, toasts are always built on the UI thread.
     */
    private ToastHandler toastHandler = null;

    public AwardService() {
        super("AwardService");
    }

    @Override
    public void onCreate() {
        // showToast inflates the toast layout with this application context rather than the
        // short-lived service instance.
        appContext = getApplicationContext();
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if ("action_show_toast".equals(action)) {
                String text = intent.getStringExtra("extra_text");
                int duration = intent.getIntExtra("extra_duration", Toast.LENGTH_SHORT);
                if (toastHandler == null) {
                    toastHandler = new ToastHandler(Looper.getMainLooper());
                }
                Message message = toastHandler.obtainMessage();
                message.obj = text;
                message.arg1 = duration;
                toastHandler.sendMessage(message);
            }
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    private void showToast(String text, int duration) {
        Toast toast = new Toast(appContext);
        View view = View.inflate(appContext, R.layout.layout_newsreward_toast, null);
        toast.setView(view);
        TextView textView = view.findViewById(R.id.tv_msg);
        textView.setText(text);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(duration);
        toast.show();
    }

    class ToastHandler extends Handler {
        public ToastHandler(Looper looper) {
            super(looper);
        }
        @Override
        public void handleMessage(Message msg) {
            String text = null;
            // A non-string obj leaves the text null. arg1 carries the Toast duration constant read
            // from the intent.
            if (msg.obj instanceof String) {
                text = (String)msg.obj;
            }
            int duration = msg.arg1;
            showToast(text, duration);
        }
    }
}
