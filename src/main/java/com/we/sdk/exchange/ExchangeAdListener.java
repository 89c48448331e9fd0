/*
 * Events that ExchangeBannerAd and ExchangeInterstitialAd report to the app.
 */
package com.we.sdk.exchange;

public interface ExchangeAdListener {
    void onAdLoaded();

    void onAdShown();

    void onAdClicked();

    void onAdClosed();

    void onAdFailedToLoad(ExchangeAdError error);
}
