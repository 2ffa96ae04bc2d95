/*
 * Tracks reading time for one book and claims its reading rewards as time thresholds pass.
 * loadRules drops the old rules and asks GameApi for the book's rules with a RulesLoadCallback;
 * startTimer runs an ElapsedTimer with 5000 and a RewardTickListener; reportDueRule sends at most
 * one due rule per call through a ReportCallback. The reporting flag blocks further reports while
 * one is in flight, and this class clears it only when sending throws.
 */
package com.welsalin.jbp.reward;

import com.welsalin.jbp.entity.ReaderRewardRulesData;
import com.welsalin.jbp.entity.ReaderRewardRulesDetail;
import com.welsalin.jbp.net.GameApi;
import com.welsalin.jbp.task.ElapsedTimer;
import com.tallenix.tools.Logger;

public class ReaderRewardManager {
    private static Logger LOG = Logger.forTag(ReaderRewardManager.class.getSimpleName());
    private String bookId;
    private ElapsedTimer timer;
    private String bookName;
    /**
     * Sent with every report; this class never assigns it, so it stays 0 unless set from elsewhere
     * in the package.
     */
    int taskId;
    ReaderRewardRulesData rewardData;
    boolean reporting = false;

    /**
     * Also true when no rules are loaded, so "nothing left" covers the not-yet-loaded case.
     */
    final boolean isAllReported() {
        if (this.rewardData == null || this.rewardData.getRules() == null) {
            return true;
        }
        for (ReaderRewardRulesDetail rule : this.rewardData.getRules()) {
            if (rule.getReported() == 0) {
                return false;
            }
        }
        return true;
    }

    final void startTimer() {
        // Stopping any running timer first keeps two timers from ticking into the same manager.
        if (this.timer != null) {
            this.timer.stop();
            this.timer = null;
        }
        this.timer = new ElapsedTimer();
        this.timer.start(5000, new RewardTickListener(this));
    }

    public void updateProgress(String bookName) {
        this.bookName = bookName;
    }

    public void stopTimer() {
        if (this.timer != null) {
            this.timer.stop();
            this.timer = null;
        }
    }

    public void pauseTimer() {
        if (this.timer != null) {
            this.timer.pause();
        }
    }

    public void loadRules(String bookId) {
        // Clearing the old rules first keeps ticks from reporting the previous book's rules under
        // the new bookId before the reply arrives.
        this.rewardData = null;
        this.bookId = bookId;
        GameApi.getBookRewardRules(this.bookId, new RulesLoadCallback(this));
    }

    public void resumeTimer() {
        if (this.timer != null) {
            this.timer.resume();
        }
    }

    // Reports the first unreported rule whose reading duration (in seconds) has been reached.
    void reportDueRule(long time) {
        if (this.rewardData != null && this.rewardData.getRules() != null) {
            if (this.reporting) {
                return;
            }
            // Example: 65000 ms gives 65 s, which reaches a rule with duration 60 but not one with
            // 90; the first such unreported rule in list order is sent.
            long second = time / 1000;
            for (ReaderRewardRulesDetail rule : this.rewardData.getRules()) {
                if (rule.getReported() == 0 && second >= rule.getDuration()) {
                    // The flag is set before sending, so a tick arriving mid-report returns early;
                    // if sending throws, it is cleared so a later tick can retry.
                    try {
                        this.reporting = true;
                        reportRule(rule);
                    } catch (Exception ex) {
                        this.reporting = false;
                        ex.printStackTrace();
                    }
                    return;
                }
            }
        }
    }

    private void reportRule(ReaderRewardRulesDetail rule) {
        GameApi.reportReward(rule.getId(), rule.getScore(), this.bookId, this.bookName, this.taskId, new ReportCallback(this, rule));
    }
}
