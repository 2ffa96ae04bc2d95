/*
 * Reply bean adding a ReaderRewardResultData payload to BaseEntity's status and msg.
 */
package com.welsalin.jbp.entity;

/**
 * data is null when the reply carries none.
 */
public class ReaderRewardResultEntity extends BaseEntity {
    private ReaderRewardResultData data;

    public ReaderRewardResultData getData() {
        return this.data;
    }

    public void setData(ReaderRewardResultData data) {
        this.data = data;
    }
}
