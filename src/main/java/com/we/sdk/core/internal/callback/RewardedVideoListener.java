package com.we.sdk.core.internal.callback;

import com.we.sdk.core.api.ad.RewardedVideoAd;

public interface RewardedVideoListener extends AdLoadListener {

    void onRewarded(String adInfo, RewardedVideoAd.RewardItem reward);

    void onVideoStarted(String info);

    void onVideoCompleted(String info);

    void onRewardFailed(String info);
}
