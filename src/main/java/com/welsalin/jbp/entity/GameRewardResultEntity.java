/*
 * Reply bean adding a GameRewardResultData payload to BaseEntity's status and msg.
 */
package com.welsalin.jbp.entity;

/**
 * data is null when the reply carries none.
 */
public class GameRewardResultEntity extends BaseEntity {
    private GameRewardResultData data;

    public GameRewardResultData getData() {
        return this.data;
    }

    public void setData(GameRewardResultData data) {
        this.data = data;
    }
}
