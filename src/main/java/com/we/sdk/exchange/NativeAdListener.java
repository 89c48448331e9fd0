/*
 * Receives a native ad load's result: the ad's data, or an error.
 */
package com.we.sdk.exchange;

public interface NativeAdListener {
    void onAdLoaded(ExchangeNativeAd.NativeAdData nativeAdData);

    void onAdFailedToLoad(ExchangeAdError error);
}
