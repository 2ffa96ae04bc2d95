/*
 * Timer callback for ReaderRewardManager: each tick passes the elapsed time to reportDueRule, then
 * stops the timer once isAllReported returns true.
 */
package com.welsalin.jbp.reward;

import com.welsalin.jbp.task.ElapsedTimer;

class RewardTickListener implements ElapsedTimer.ElapsedListener {
    final ReaderRewardManager owner;

    RewardTickListener(ReaderRewardManager owner) {
        this.owner = owner;
    }

    @Override
    public void onTick(long time, long step) {
        this.owner.reportDueRule(time);
        if (this.owner.isAllReported()) {
            this.owner.stopTimer();
        }
    }
}
