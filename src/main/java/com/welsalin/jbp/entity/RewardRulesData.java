/*
 * Holds the reward rules tied to one detail id: the detail id, task id, user id and a list of
 * RewardRulesDetail entries. The getters hand back the stored references, so detailId and rules
 * are null until set.
 */
package com.welsalin.jbp.entity;

import java.util.List;

public class RewardRulesData {

    private String detailId;

    private List<RewardRulesDetail> rules;

    private int taskId;

    private long userId;

    public String getDetailId() {
        return this.detailId;
    }

    public List<RewardRulesDetail> getRules() {
        return this.rules;
    }

    public int getTaskId() {
        return this.taskId;
    }

    public long getUserId() {
        return this.userId;
    }

    public void setDetailId(String detailId) {
        this.detailId = detailId;
    }

    public void setRules(List<RewardRulesDetail> rules) {
        this.rules = rules;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
