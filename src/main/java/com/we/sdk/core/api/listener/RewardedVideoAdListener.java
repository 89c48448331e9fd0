package com.we.sdk.core.api.listener;

import com.we.sdk.core.api.ad.RewardedVideoAd;

/**
 * Listener interface used to determine the result of requesting a rewarded video ad.
 */
public interface RewardedVideoAdListener extends AdListener {

    /**
     * Fired when video reward play complete.
     */
    void onVideoCompleted();

    /**
     * Fired when video starts playing.
     */
    void onVideoStarted();

    /**
     * called when get ad reward item.
     * @param rewardedItem {@link com.we.sdk.core.api.ad.RewardedVideoAd.RewardItem}.
     */
    void onRewarded(RewardedVideoAd.RewardItem rewardedItem);

    /**
     * Called when reward failed.
     */
    void onRewardFailed();
}
