/*
 * Reply bean adding a GameRewardRulesData payload to BaseEntity's status and msg.
 */
package com.welsalin.jbp.entity;

/**
 * data is null when the reply carries none.
 */
public class GameRewardRulesEntity extends BaseEntity {
    private GameRewardRulesData data;

    public GameRewardRulesData getData() {
        return this.data;
    }

    public void setData(GameRewardRulesData data) {
        this.data = data;
    }
}
