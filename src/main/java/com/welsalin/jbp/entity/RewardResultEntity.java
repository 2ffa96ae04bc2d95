/*
 * Reply bean adding a RewardResultData payload to BaseEntity's status and msg.
 */
package com.welsalin.jbp.entity;

/**
 * data is null when the reply carries none.
 */
public class RewardResultEntity extends BaseEntity {
    private RewardResultData data;

    public RewardResultData getData() {
        return this.data;
    }

    public void setData(RewardResultData data) {
        this.data = data;
    }
}
