/*
 * Holds the reward rules for one reading task: book id, task id, user id and a list of
 * ReaderRewardRulesDetail entries. The getters return the stored references as they are, so bookId
 * and rules stay null until they are set.
 */
package com.welsalin.jbp.entity;

import java.util.List;

public class ReaderRewardRulesData {

    private String bookId;

    private List<ReaderRewardRulesDetail> rules;

    private int taskId;

    private long userId;

    public String getBookId() {
        return this.bookId;
    }

    public List<ReaderRewardRulesDetail> getRules() {
        return this.rules;
    }

    public int getTaskId() {
        return this.taskId;
    }

    public long getUserId() {
        return this.userId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setRules(List<ReaderRewardRulesDetail> rules) {
        this.rules = rules;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
