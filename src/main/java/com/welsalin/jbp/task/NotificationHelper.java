/*
 * Posts and removes one ongoing "task in progress" notification with id 1, and remembers whether
 * it is showing so repeated show calls post it only once. UsageTracker shows it when tracking is
 * scheduled and cancels it when tracking stops.
 */
package com.welsalin.jbp.task;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.welsalin.jbp.application.MainApplication;
import com.qmsw.app.R;
import com.tallenix.tools.Logger;

public class NotificationHelper {
    private static Logger logger = Logger.forTag(NotificationHelper.class.getSimpleName());
    private Context context;
    public static NotificationHelper instance;
    /**
     * Set after posting and cleared on cancel; it lets showNotification skip reposting while the
     * notification is up.
     */
    private boolean shown = false;


    private NotificationHelper(Context context) {
        this.context = context;
    }


    public static NotificationHelper getInstance() {
        if (instance == null) {
            instance = new NotificationHelper(MainApplication.getContext());
        }
        return instance;
    }


    /**
     * Cancelling when nothing is shown is harmless, and it always resets the flag so the next show
     * posts again.
     */
    public void cancelNotification() {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // 传递和显示通知时指定的id值相同
        nm.cancel(1);
        // 标记通知已取消
        shown = false;
    }


    /**
     * The notification id 1 used here must match the id that cancelNotification removes.
     */
    public void showNotification() {
        if (shown) {
            return;
        }
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android 8.0 and later a notification must belong to a channel; creating a channel
            // that already exists with this id does not duplicate it.
            NotificationChannel channel = new NotificationChannel("1", "default", NotificationManager.IMPORTANCE_HIGH);
            nm.createNotificationChannel(channel);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "default")
                .setContentTitle("漫乐宝")
                .setContentText("任务进行中...")
                .setSmallIcon(R.mipmap.ic_launcher);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Replaces the "default" id given to the builder, so the notification goes to channel
            // "1", the one created above.
            builder.setChannelId("1");
        }
        Notification notification = builder.build();
        // FLAG_NO_CLEAR keeps "clear all" from removing it; only cancelNotification takes it down.
        notification.flags |= Notification.FLAG_NO_CLEAR;
        nm.notify(1, notification);
        shown = true;
    }
}
