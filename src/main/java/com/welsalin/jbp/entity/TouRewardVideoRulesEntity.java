/*
 * Carries a TouRewardVideoRulesData in its data field, next to whatever BaseEntity declares.
 */
package com.welsalin.jbp.entity;

public class TouRewardVideoRulesEntity extends BaseEntity {
    private TouRewardVideoRulesData data;

    public TouRewardVideoRulesData getData() {
        return this.data;
    }

    public void setData(TouRewardVideoRulesData data) {
        this.data = data;
    }
}
