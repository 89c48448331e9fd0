/*
 * Extends the ad lifecycle callbacks with rewarded-video events: a reward with its item, video
 * start and completion, and a failed reward.
 */
package com.we.sdk.core.internal.callback;

import com.we.sdk.core.api.ad.RewardedVideoAd;

public interface RewardedVideoListener extends AdLoadListener {

    void onRewarded(String lineItemId, RewardedVideoAd.RewardItem reward);

    void onVideoStarted(String lineItemId);

    void onVideoCompleted(String lineItemId);

    void onRewardFailed(String lineItemId);
}
