package com.we.sdk.core.api.listener;

/**
 * Listener interface used to determine the result of requesting an ad.
 */
public interface AdListener {

    /**
     * Fired when ad loaded successfully.
     */
    void onAdLoaded();

    /**
     * Fired when ad load failed to load.
     * @param adError ad load failed error.
     */
    void onAdFailedToLoad(AdError adError);

    /**
     * Fired when ad shown.
     */
    void onAdShown();

    /**
     * Fired when ad clicked.
     */
    void onAdClicked();

    /**
     * Fired when ad closed.
     */
    void onAdClosed();
}
