package com.we.sdk.core.api.ad.interaction;

/**
 * Listens for impression and visibility changes of an ad
 */
public interface ImpressionListener {

    /**
     * This function will called if the ad onImpression
     */
    public void onImpression();

    /**
     * This function will called if the ad onVisible
     */
    public void onVisible();

    /**
     * This function will called if the ad onHiden
     */
    public void onHiden();
}
