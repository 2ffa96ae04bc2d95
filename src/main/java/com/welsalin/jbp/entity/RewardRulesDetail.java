/*
 * Plain holder for one generic reward rule, with the same id, duration, reported and score fields
 * as the game and reading rule details. All are ints that default to 0.
 */
package com.welsalin.jbp.entity;

public class RewardRulesDetail {

    private int duration;

    private int id;

    private int reported;

    private int score;

    public int getDuration() {
        return this.duration;
    }

    public int getId() {
        return this.id;
    }

    public int getReported() {
        return this.reported;
    }

    public int getScore() {
        return this.score;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setReported(int reported) {
        this.reported = reported;
    }

    public void setScore(int score) {
        this.score = score;
    }
}
