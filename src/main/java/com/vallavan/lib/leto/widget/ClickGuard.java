/*
 * Drops repeated clicks arriving within GUARD_MILLIS of the last handled one, timed on the uptime
 * clock so wall-clock changes don't matter.
 */
package com.vallavan.lib.leto.widget;

import android.os.SystemClock;
import android.view.View;

public class ClickGuard {
    public static final long GUARD_MILLIS = 500;

    /** Lets a click through only when the last handled one is GUARD_MILLIS behind. */
    public abstract static class GuardedOnClickListener implements View.OnClickListener {
        /**
         * Starting at -GUARD_MILLIS lets the first click pass. E.g. handled at 1000 ms, a click at
         * 1300 is dropped (300 < 500) and one at 1500 passes.
         */
        private long lastHandled = -GUARD_MILLIS;

        @Override
        public final void onClick(View v) {
            long now = SystemClock.elapsedRealtime();
            if (now - lastHandled < GUARD_MILLIS) {
                return;
            }
            if (onClicked()) {
                lastHandled = now;
            }
        }

        /** @return whether the click was handled (and later ones are guarded). */
        public abstract boolean onClicked();
    }
}
