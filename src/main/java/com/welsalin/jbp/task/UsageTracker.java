/*
 * Measures how long one target package stays in the foreground, saves the running seconds to its
 * CpaApp row and shows a floating countdown while it is visible. A Timer polls every 500 ms on a
 * background thread; tick checks the foreground app, updates the row and posts show or hide
 * messages to a Handler that draws the overlay. The int state is 0 when idle, 1 after start while
 * waiting for the app to appear, 2 once it has been seen in the foreground, and 3 when finishing.
 * Tracking ends when the limit is passed, or after 5 minutes if the app never appears, or 20
 * minutes after start.
 */
package com.welsalin.jbp.task;

import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.welsalin.jbp.bean.CpaApp;
import com.welsalin.jbp.view.CountdownView;
import com.welsalin.jbp.view.FloatToast;
import com.tallenix.tools.Logger;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class UsageTracker {
    private static Logger logger = Logger.forTag(UsageTracker.class.getSimpleName());
    /**
     * Limit for state 1: if the app hasn't been seen in the foreground this long after start,
     * tracking stops.
     */
    private static final long TIMEOUT_MS = 5 * 60 * 1000;
    /**
     * Limit for state 2, also counted from start rather than from first appearance.
     */
    private static final long WAIT_MS = 20 * 60 * 1000;


    /**
     * Built by the no-argument Handler constructor, so it uses the Looper of the thread that
     * constructs UsageTracker; that thread must have one, normally the main thread. Message 1
     * carries remaining seconds in arg1 and progress percent in arg2.
     */
    class UiHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    showOverlay(msg.arg1, msg.arg2);
                    break;
                case 2:
                    hideOverlay();
                    break;
            }
        }
    }


    class TrackingTask extends TimerTask {
        /**
         * Per-run tracking data; UsageTracker.this.state is the separate int lifecycle.
         */
        TrackingState state;


        public TrackingTask(TrackingState state) {
            this.state = state;
        }


        @Override
        public void run() {
            // States 3 and 0 skip the work; stopTracking sets 0, so a run already queued after a
            // stop does nothing.
            if (UsageTracker.this.state == 3) {
                return;
            }
            if (UsageTracker.this.state == 0) {
                return;
            }

            int result = tick(state);
            // Only a foreground tick moves to state 2; a background tick (0) keeps the current
            // state, so 2 is never left except by finishing.
            if (result == 1) {
                UsageTracker.this.state = 2;
            } else if (result == -1) {
                UsageTracker.this.state = 3;
            }
            if (UsageTracker.this.state == 1) {
                // Still 1 means the app has not been seen yet; this gives up after TIMEOUT_MS from
                // start.
                if (System.currentTimeMillis() - startTime >= TIMEOUT_MS) {
                    UsageTracker.this.state = 3;
                    stopTracking();
                }
            } else if (UsageTracker.this.state == 2) {
                if (System.currentTimeMillis() - startTime >= WAIT_MS) {
                    UsageTracker.this.state = 3;
                    stopTracking();
                }
            } else if (UsageTracker.this.state == 3) {
                // Reached when tick returned -1 because the limit was passed.
                stopTracking();
            }
        }
    }


    /**
     * baseSeconds holds the seconds banked before the current foreground segment, and segmentStart
     * is 0 while the app is not in front.
     */
    class TrackingState {
        CpaApp app;
        String pkgName;
        int maxDuration;
        int elapsedSeconds;
        long baseSeconds;
        long segmentStart;
    }

    private Context context;
    private CountdownView overlay = null;
    private Handler uiHandler = new UiHandler();
    private Timer pollTimer;
    private volatile int state = 0;
    private long startTime = 0;

    public UsageTracker(Context context) {
        this.context = context;
    }


    /**
     * Synchronized with scheduleTicking so a stop and a restart can't interleave on pollTimer. It
     * runs on the timer thread when it ends on its own.
     */
    private synchronized void stopTracking() {
        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer = null;
        }
        sendHideMessage();
        state = 0;
        NotificationHelper.getInstance().cancelNotification();
    }


    /**
     * Returns 1 while the app is in front and within its limit, -1 once the limit is passed, and 0
     * while it is in the background. Example: maxDuration 180, baseSeconds 30, segment 10 s gives
     * elapsed 40, remaining 140, percent 22 by integer division and progress 78.
     */
    private int tick(TrackingState state) {
        if (isAppForeground(state.pkgName)) {
            // The first foreground tick after a background spell starts a new segment, so
            // background time is never counted.
            if (state.segmentStart == 0) {
                state.segmentStart = System.currentTimeMillis();
            }
            long now = System.currentTimeMillis();
            state.elapsedSeconds = (int) (state.baseSeconds + (now - state.segmentStart) / 1000);
            if (state.app != null) {
                // The row is saved on every foreground tick, about twice a second, so the count
                // survives a stop or restart.
                state.app.setDuration(state.elapsedSeconds);
                state.app.save();
            }

            int maxSeconds = state.maxDuration;
            int elapsedSeconds = state.elapsedSeconds;
            int remaining = maxSeconds - elapsedSeconds;
            // remaining 0 is still allowed and shown, which lets showOverlay open the tip dialog;
            // only going past the limit ends tracking.
            if (remaining < 0) {
                sendHideMessage();
                return -1;
            }
            // maxSeconds is always positive because createState replaces 0 or less with 180, so
            // this never divides by zero.
            int elapsedPercent = 100 * elapsedSeconds / maxSeconds;
            if (elapsedPercent >= 100) {
                elapsedPercent = 100;
            }
            int progress = 100 - elapsedPercent;
            sendProgress(remaining, progress);
            return 1;
        } else {
            // Banks the seconds counted so far; the next foreground segment adds to this.
            state.baseSeconds = state.elapsedSeconds;
            state.segmentStart = 0;
            sendHideMessage();
            return 0;
        }
    }


    private synchronized void scheduleTicking(TrackingState state) {
        // A run still tracking is replaced, so only one task ticks.
        if (pollTimer != null) {
            pollTimer.cancel();
        }
        pollTimer = new Timer();
        pollTimer.schedule(new TrackingTask(state), 500, 500);
        NotificationHelper.getInstance().showNotification();
    }


    /**
     * A new package gets a row saved with zero seconds. maxDuration 0 means use the stored limit,
     * and a stored limit of 0 or less falls back to 180 seconds. A nonzero maxDuration for an
     * existing row is used for this run but not saved.
     */
    private TrackingState createState(String pkgName, int maxDuration) {
        TrackingState state = new TrackingState();
        CpaApp app = findApp(pkgName);
        if (app == null) {
            app = new CpaApp();
            app.setPkgname(pkgName);
            app.setMaxduration(maxDuration);
            app.setDuration(0);
            app.save();
        }

        state.app = app;
        if (maxDuration == 0) {
            maxDuration = app.getMaxduration();
        }
        if (maxDuration <= 0) {
            maxDuration = 3 * 60;
        }
        state.pkgName = pkgName;
        state.maxDuration = maxDuration;
        // Resumes from the saved seconds, so a package tracked before continues from its stored
        // count.
        state.elapsedSeconds = app.getDuration();
        // 之前累计的
        state.baseSeconds = state.elapsedSeconds;
        // 新的片段起点
        state.segmentStart = 0;
        return state;
    }


    private void sendProgress(int remaining, int progress) {
        Message msg = uiHandler.obtainMessage(1);
        msg.arg1 = remaining;
        msg.arg2 = progress;
        uiHandler.sendMessage(msg);
    }


    /**
     * Runs on the handler thread. The view is created once and reused, and it is shown on every
     * update because hide messages may have hidden it in between.
     */
    private void showOverlay(final int remaining, final int progress) {
        if (overlay == null) {
            overlay = new CountdownView(context);
            overlay.setOpacity(0.8F);
        }
        overlay.show();
        overlay.update(remaining, progress);
        // Happens on the tick where the count reaches the limit exactly, so the tip appears once
        // per crossing.
        if (remaining == 0) {
            showTipDialog();
        }
    }


    private void hideOverlay() {
        if (overlay != null) {
            overlay.hide();
        }
    }


    private void sendHideMessage() {
        Message msg = uiHandler.obtainMessage(2);
        uiHandler.sendMessage(msg);
    }


    /**
     * On Android 5.0 and later the foreground app is taken to be the package with the latest
     * last-used time in the past 5 minutes, skipping "android". With no stats the match fails.
     */
    private boolean isAppForeground(final String pkgName) {
        // Android 5.0+ 使用 UsageStatsManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
            long endTime = System.currentTimeMillis();
            long beginTime = endTime - 5 * 60 * 1000; // 查询最近5分钟的数据
            List<UsageStats> stats = usageStatsManager.queryUsageStats(
                    UsageStatsManager.INTERVAL_BEST, beginTime, endTime);
            String packageName = "";
            long lastUsedTime = 0;
            if (stats != null) {
                // 遍历，取最后一次使用时间最大的应用
                for (UsageStats stat : stats) {
                    if (stat.getLastTimeUsed() > lastUsedTime && !TextUtils.equals(stat.getPackageName(), "android")) {
                        lastUsedTime = stat.getLastTimeUsed();
                        packageName = stat.getPackageName();
                    }
                }
            }
            return TextUtils.equals(pkgName, packageName);
        } else {
            // 老旧版本用ActivityManager
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes =
                    am.getRunningAppProcesses();
            // Older releases check the running process list for a foreground process whose name
            // equals the package.
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.processName.equals(pkgName) && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
            return false;
        }
    }


    public void showTipDialog() {
        // FloatToast.isShowing keeps repeated calls from stacking tips, and a failure to show one
        // is printed and ignored.
        if (!FloatToast.isShowing()) {

            try {
                new FloatToast(context).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public void start(String pkgName, int maxDuration) {
        // state and startTime must be set before scheduling, since the first tick reads both 500
        // ms later.
        state = 1;
        startTime = System.currentTimeMillis();
        TrackingState trackingState = createState(pkgName, maxDuration);
        scheduleTicking(trackingState);
    }


    public void stop() {
        stopTracking();
    }


    /**
     * Same lookup as CpaManager.findApp: the first row with a matching pkgname, or null.
     */
    private CpaApp findApp(String pkgName) {
        List<CpaApp> list = CpaApp.find(CpaApp.class, "pkgname=?", pkgName);
        if (list.size() > 0) {
            return list.get(0);
        }
        return null;
    }
}
