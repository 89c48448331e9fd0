/*
 * No-op implementation of all ad and rewarded-video callbacks, letting callers override only the
 * ones they use, as with the plain ad listener.
 */
package com.we.sdk.core.api.listener;

import com.we.sdk.core.api.ad.RewardedVideoAd;

public class SimpleRewardedVideoAdListener implements RewardedVideoAdListener {
    @Override
    public void onAdLoaded() {

    }

    @Override
    public void onAdFailedToLoad(AdError adError) {

    }

    @Override
    public void onAdShown() {

    }

    @Override
    public void onAdClicked() {

    }

    @Override
    public void onAdClosed() {

    }

    @Override
    public void onVideoCompleted() {

    }

    @Override
    public void onVideoStarted() {

    }

    /**
     * Ignores the reward item unless overridden.
     */
    @Override
    public void onRewarded(RewardedVideoAd.RewardItem rewardedItem) {

    }

    @Override
    public void onRewardFailed() {

    }
}
