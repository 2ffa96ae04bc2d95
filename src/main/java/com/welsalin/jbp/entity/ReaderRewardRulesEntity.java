/*
 * Reply bean adding a ReaderRewardRulesData payload to BaseEntity's status and msg.
 */
package com.welsalin.jbp.entity;

/**
 * data is null when the reply carries none.
 */
public class ReaderRewardRulesEntity extends BaseEntity {
    private ReaderRewardRulesData data;

    public ReaderRewardRulesData getData() {
        return this.data;
    }

    public void setData(ReaderRewardRulesData data) {
        this.data = data;
    }
}
