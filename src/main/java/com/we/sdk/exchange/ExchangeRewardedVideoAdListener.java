package com.we.sdk.exchange;

/**
 * The video events of an exchange rewarded video; the exchange gives no reward callback.
 */
public interface ExchangeRewardedVideoAdListener extends ExchangeAdListener {
    void onVideoStart();

    void onVideoCompleted();
}
