/*
 * Holds the reward rules for one game task: the task id, the user id and a list of
 * GameRewardRulesDetail entries. getRules returns the stored list itself, which stays null until
 * setRules is called.
 */
package com.welsalin.jbp.entity;

import java.util.List;

public class GameRewardRulesData {

    private List<GameRewardRulesDetail> rules;

    private int taskId;

    private long userId;

    public List<GameRewardRulesDetail> getRules() {
        return this.rules;
    }

    public int getTaskId() {
        return this.taskId;
    }

    public long getUserId() {
        return this.userId;
    }

    public void setRules(List<GameRewardRulesDetail> rules) {
        this.rules = rules;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
