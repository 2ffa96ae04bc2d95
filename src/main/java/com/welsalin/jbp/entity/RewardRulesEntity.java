/*
 * Reply bean adding a RewardRulesData payload to BaseEntity's status and msg.
 */
package com.welsalin.jbp.entity;

/**
 * data is null when the reply carries none.
 */
public class RewardRulesEntity extends BaseEntity {
    private RewardRulesData data;

    public RewardRulesData getData() {
        return this.data;
    }

    public void setData(RewardRulesData data) {
        this.data = data;
    }
}
