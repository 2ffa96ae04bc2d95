/*
 * On each tick passes elapsed milliseconds to the manager and stops the timer once every rule is
 * reported; step is unused.
 */
package com.welsalin.jbp.reward;

import com.welsalin.jbp.task.ElapsedTimer;

class GameRewardTimerCallback implements ElapsedTimer.ElapsedListener
{
    final GameRewardManager owner;

    GameRewardTimerCallback(GameRewardManager owner)
    {
        this.owner = owner;
    }

    @Override
    public void onTick(long millis, long step)
    {
        owner.onTimeTick(millis);

        if (owner.allRulesReported()) {
            owner.stopTimer();
        }
    }
}
