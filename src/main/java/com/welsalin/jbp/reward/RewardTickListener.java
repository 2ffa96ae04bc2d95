package com.welsalin.jbp.reward;

import com.welsalin.jbp.task.ElapsedTimer;

class RewardTickListener implements ElapsedTimer.ElapsedListener {
    final RewardManager2 owner;

    RewardTickListener(RewardManager2 ref) {
        this.owner = ref;
    }

    @Override
    public void onTick(long time, long step) {
        this.owner.reportDueRule(time);
        if (this.owner.isAllReported()) {
            this.owner.stopTimer();
        }
    }
}
