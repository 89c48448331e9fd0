package com.we.sdk.core.api.ad;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.VisibleForTesting;

import com.we.sdk.core.api.listener.AdListener;
import com.we.sdk.core.api.model.ILineItem;
import com.we.sdk.core.internal.adapter.InterstitialAdLoader;
import com.we.sdk.core.internal.adconfig.AdUnit;

/**
 * Interstitial ad
 */
public class InterstitialAd {

    private InterstitialAdLoader adHelper;

    /**
     * The constructor of {@link InterstitialAd}
     *
     * @param context the context object
     */
    public InterstitialAd(Context context) {
        adHelper = new InterstitialAdLoader(context);
    }

    /**
     * Set your ad unit id
     *
     * @param adUnitId the ad unit id.
     */
    public void setAdUnitId(String adUnitId) {
        adHelper.setAdUnitId(adUnitId);
    }

    @VisibleForTesting
    public void setAdUnit(AdUnit adUnit) {
        adHelper.setAdUnit(adUnit);
    }

    public void setCL(int poolSize) {
        adHelper.setPoolSize(poolSize);
    }

    public void setHE() {
        adHelper.useSingleLoader();
    }

    /**
     * Set the ad listener
     *
     * @param listener the ad listener.
     */
    public void setAdListener(AdListener listener) {
        adHelper.setAdListener(listener);
    }

    /**
     * Set whether to reuse the advertising object to make the ad display.
     */
    public void setReuseAdapter(boolean reuseAdapter) {
        adHelper.setReuseAdapter(reuseAdapter);
    }

    /**
     * Request the ad.
     */
    public void loadAd() {
        adHelper.load();
    }

    /**
     * This function will check if ad is ready for show
     *
     * @return true if ready for show.
     */
    public boolean isReady() {
        return adHelper.isReady();
    }

    /**
     * Show interstitial ad
     */
    public void show() {
        adHelper.show();
    }

    /**
     * Show ad in the given activity
     *
     * @param activity the context of a activity
     */
    public void show(Activity activity) {
        adHelper.show(activity);
    }

    /**
     * Show ad by the given ad networks
     *
     * @param networkIds ad network ids
     */
    public void show(int... networkIds) {
        adHelper.showByNetworkIds(networkIds);
    }

    /**
     * Get the ready LineItem
     */
    public ILineItem getReadyLineItem() {
        return adHelper.getLineItem();
    }

    /**
     * Destroy ad
     */
    public void destroy() {
        adHelper.destroy();
    }
}
