/*
 * Fetches news reward rules for exData, then reports each rule once its duration in seconds has
 * passed. start() clears the rules and requests new ones; RewardRulesCallback stores them and
 * calls startTimer. Each tick RewardTimerCallback calls onTimeTick and stops the timer when all
 * rules are reported. The reporting flag, shared with RewardReportCallback, allows one report in
 * flight at a time.
 */
package com.welsalin.jbp.reward;

import com.welsalin.jbp.entity.RewardRulesData;
import com.welsalin.jbp.entity.RewardRulesDetail;
import com.welsalin.jbp.net.GameApi;
import com.welsalin.jbp.task.ElapsedTimer;
import com.tallenix.tools.Logger;

public class RewardManager
{
    // =============================================================================================
    // 元素定义
    private static Logger logger = Logger.forTag(RewardManager.class.getSimpleName());

    /**
     * Written by RewardRulesCallback.
     */
    RewardRulesData rulesData;
    private ElapsedTimer timer;
    boolean reporting = false;
    /**
     * Sent with the rules request and again with each report.
     */
    private String exData;

    // =============================================================================================
    final boolean allRulesReported()
    {
        // No data or no rule list counts as all reported, which stops a timer left running after
        // start().
        if (rulesData != null && rulesData.getRules() != null) {
            for (RewardRulesDetail detail : rulesData.getRules()) {
                if (detail.getReported() == 0)
                    return false;
            }
        }

        return true;
    }

    // 启动计时器
    final void startTimer()
    {
        // Stops an earlier timer so only one drives onTimeTick.
        if (timer != null) {
            timer.stop();
            timer = null;
        }

        timer = new ElapsedTimer();
        timer.start(5000, new RewardTimerCallback(this));
    }

    public void pauseTimer()
    {
        if (timer != null) {
            timer.pause();
        }
    }

    public void stopTimer()
    {
        if (timer != null) {
            timer.stop();
            timer = null;
        }
    }

    // =============================================================================================
    public void start(String exData) {
        // Cleared first, so an old timer reports nothing until new rules arrive.
        rulesData = null;
        this.exData = exData;
        GameApi.getNewsRewardRules(exData, new RewardRulesCallback(this));
    }

    public void resumeTimer() {
        if (timer != null) {
            timer.resume();
        }
    }

    // 计时
    void onTimeTick(long millis)
    {
		if (rulesData != null && rulesData.getRules() != null) {
		    if (reporting)
		        return;

			// Truncating division: 29999 ms gives 29 s.
			long elapsedSeconds = millis / 1000;
			for (RewardRulesDetail detail : rulesData.getRules()) {
				// First unreported rule in list order whose duration is reached; the break keeps
				// it to one report per tick.
				if (detail.getReported() == 0 && elapsedSeconds >= detail.getDuration()) {
				    // 提交激励
                    try {
				    	// Set before sending; an exception resets it so the rule is retried next
				    	// tick.
				    	reporting = true;
						reportReward(detail);
					} catch (Exception e) {
						e.printStackTrace();
						reporting = false;
					}
					break;
				}
			}
		}
    }

	// =============================================================================================
    private void reportReward(RewardRulesDetail detail)
    {
        GameApi.reportNewsReward(detail.getId(), exData, new RewardReportCallback(this, detail));
    }
}
