/*
 * Fetches reward rules for a game, then reports each rule once its duration in seconds has passed
 * on a timer. start() clears the rules and requests new ones; GameRewardRulesCallback stores them
 * and calls startTimer. On each tick GameRewardTimerCallback calls onTimeTick, then stops the
 * timer once allRulesReported holds. The reporting flag, shared with GameRewardReportCallback,
 * allows one report in flight; that callback clears it and marks the rule reported on success.
 */
package com.welsalin.jbp.reward;

import com.alibaba.fastjson.JSON;
import com.welsalin.jbp.entity.GameRewardRulesData;
import com.welsalin.jbp.entity.GameRewardRulesDetail;
import com.welsalin.jbp.net.GameApi;
import com.welsalin.jbp.task.ElapsedTimer;
import com.tallenix.tools.Logger;

import java.util.HashMap;
import java.util.Map;

public class GameRewardManager
{
    // =============================================================================================
    // 元素定义
    private static Logger logger = Logger.forTag(GameRewardManager.class.getSimpleName());

    /**
     * Written by GameRewardRulesCallback.
     */
    GameRewardRulesData rulesData;
    private ElapsedTimer timer;
    /**
     * Set before a report is sent, cleared by GameRewardReportCallback or by a failed send.
     */
    boolean reporting = false;
    private String gameConfig;
    private String gameId;

    // =============================================================================================
    final boolean allRulesReported()
    {
        // No data or no rule list counts as all reported, so a tick after start() clears rulesData
        // stops the old timer.
        if (rulesData != null && rulesData.getRules() != null) {
            for (GameRewardRulesDetail detail : rulesData.getRules()) {
                if (detail.getReported() == 0)
                    return false;
            }
        }

        return true;
    }

    // 启动计时器
    final void startTimer()
    {
        // Stops any earlier timer so two timers never drive onTimeTick together.
        if (timer != null) {
            timer.stop();
            timer = null;
        }

        timer = new ElapsedTimer();
        timer.start(5000, new GameRewardTimerCallback(this));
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
    /**
     * 获取奖励规则，成功后启动定时器
     */
    public void start(String gameConfig, String gameId) {
        // Cleared first, so ticks from a running timer report nothing until new rules arrive.
        rulesData = null;
        this.gameConfig = gameConfig;
        this.gameId = gameId;
        GameApi.getGameRewardRules(gameConfig, gameId, new GameRewardRulesCallback(this));
    }

    public void resume() {
        if (timer != null) {
            timer.resume();
        }
    }

    // 计时
    final void onTimeTick(long millis)
    {
		if (rulesData != null && rulesData.getRules() != null) {
		    if (reporting)
		        return;

			// Division truncates: 29999 ms gives 29 s, so a rule with duration 30 waits one more
			// tick.
			long elapsedSeconds = millis / 1000;
			for (GameRewardRulesDetail detail : rulesData.getRules()) {
				// Picks the first unreported rule in list order whose duration is reached, and the
				// break keeps it to one report per tick.
				if (detail.getReported() == 0 && elapsedSeconds >= detail.getDuration()) {
				    // 提交激励
                    try {
				    	reporting = true;
						reportReward(rulesData.getTaskId(), detail);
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
    private void reportReward(int taskId, GameRewardRulesDetail detail)
		throws Exception
    {
		// gameConfig must be a JSON object holding gameName; if it is missing, toString throws,
		// onTimeTick resets reporting, and the rule is tried again on a later tick.
		Map gameInfo = JSON.parseObject(gameConfig, Map.class);
		String gameName = gameInfo.get("gameName").toString();

		Map<String,String> advParams = new HashMap();
		advParams.put("taskId", String.valueOf(taskId));
		advParams.put("reward", String.valueOf(detail.getScore()));
		advParams.put("gameName", gameName);

        GameApi.reportAd(detail.getId(),
                         gameId,
                         "jubpeng",
                         advParams,
                         new GameRewardReportCallback(this, detail));
    }
}
