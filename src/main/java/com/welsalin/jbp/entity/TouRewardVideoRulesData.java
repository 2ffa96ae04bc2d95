/*
 * Holds the reward settings of a reward video: alert duration, status, reward amount, reward name
 * and an extra string. reward_amount and reward_name keep their underscores in their accessor
 * names as well, for example getReward_amount. The ints default to 0 and the strings to null until
 * set.
 */
package com.welsalin.jbp.entity;

public class TouRewardVideoRulesData {

    private int alertDuration;

    private String extra;

    private int reward_amount;

    private String reward_name;

    private int status;

    public int getAlertDuration() {
        return this.alertDuration;
    }

    public String getExtra() {
        return this.extra;
    }

    public int getReward_amount() {
        return this.reward_amount;
    }

    public String getReward_name() {
        return this.reward_name;
    }

    public int getStatus() {
        return this.status;
    }

    public void setAlertDuration(int alertDuration) {
        this.alertDuration = alertDuration;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setReward_amount(int reward_amount) {
        this.reward_amount = reward_amount;
    }

    public void setReward_name(String reward_name) {
        this.reward_name = reward_name;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
