/*
 * Stand-in for the Leto engine's in-game video ad listener (com.vallavan.lib.leto.listener).
 */
package com.vallavan.lib.leto.listener;

public interface ILetoAdRewardListener {
    void onVideoAdComplete(String rewardType, String adId);

    void onVideoAdClick(String rewardType, String adId);
}
