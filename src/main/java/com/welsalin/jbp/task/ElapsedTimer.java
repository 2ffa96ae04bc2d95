package com.welsalin.jbp.task;

import com.tallenix.tools.Logger;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Counts elapsed wall-clock time that can be paused and resumed, reporting the total and the
 * current running segment to a listener on every timer tick. The int state is 1 while running, 2
 * while paused and 3 once stopped. Ticks keep firing while paused but are ignored, and pause folds
 * the finished segment into the accumulated total. Example: start at 0 ms, pause at 5000
 * (accumulated 5000), resume at 8000, tick at 10000 gives total 7000 and segment 2000.
 */
public class ElapsedTimer extends Timer {
    private static Logger logger = Logger.forTag(ElapsedTimer.class.getSimpleName());
    private volatile int state = 0;
    private ElapsedTask task;

    // 1000毫秒为周期
    private long period = 1000;
    private ElapsedListener listener;
    private volatile long accumulated = 0;
    private volatile long segmentStart = 0;


    /**
     * The first tick comes after period, and later ticks every interval ms. Because stop cancels
     * the whole Timer, a stopped instance can't be started again, and starting twice schedules the
     * same TimerTask twice, which Timer rejects.
     */
    public void start(int interval, ElapsedListener listener) {
        if (task == null) {
            task = new ElapsedTask();
        }
        state = 1;
        accumulated = 0;
        segmentStart = System.currentTimeMillis();
        this.listener = listener;
        this.schedule(task, period, interval);
    }


    public void resume() {
        state = 1;
        // Only a new segment start is set; the time spent paused is never added to accumulated.
        segmentStart = System.currentTimeMillis();
    }


    public void stop() {
        cancel();
        task = null;
        state = 3;
    }


    public void pause() {
        state = 2;
        // A non-positive difference, such as from a clock moved backwards, is dropped rather than
        // reducing the total.
        long segment = System.currentTimeMillis() - segmentStart;
        if (segment > 0) accumulated += segment;
    }


    class ElapsedTask extends TimerTask {
        @Override
        public void run() {
            if (state != 1) {
                return;
            }
            long currentSegment = System.currentTimeMillis() - segmentStart;
            long total = accumulated + currentSegment;
            if (ElapsedTimer.this.listener != null) {
                ElapsedTimer.this.listener.onTick(total, currentSegment);
            }
        }
    }


    public interface ElapsedListener {
        void onTick(long totalElapsed, long segmentElapsed);
    }
}
