package com.we.sdk.core.api.ad;

import android.content.Context;
import android.view.View;

import com.we.sdk.core.api.ad.nativead.layout.INativeAdLayoutPolicy;
import com.we.sdk.core.api.ad.nativead.layout.NativeAdLayout;
import com.we.sdk.core.api.listener.AdListener;
import com.we.sdk.core.api.model.ILineItem;
import com.we.sdk.core.internal.adapter.BannerAdLoader;

/**
 * MixViewAd
 */

public class MixViewAd {
    private BannerAdLoader adHelper;

    public MixViewAd(Context context) {
        adHelper = new BannerAdLoader(context);

    }

    /**
     * Set your ad unit id
     *
     * @param adUnitId the ad unit id.
     */
    public void setAdUnitId(String adUnitId) {
        adHelper.setAdUnitId(adUnitId);
    }

    public void setHE() {
        adHelper.useSingleLoader();
    }

    /**
     * Set the nativead layout (template rendering).
     *
     * @param layout The template view.
     */
    public void setNativeAdLayout(NativeAdLayout layout) {
        adHelper.setNativeLayout(layout);
    }

    /**
     * Sets the native ad custom rendering layout entity.
     *
     * @param adLayoutPolicy The custom layout entity.
     */
    public void setNativeAdLayout(INativeAdLayoutPolicy adLayoutPolicy) {
        adHelper.setLayoutPolicy(adLayoutPolicy);
    }

    /**
     * Sets the ad listener
     *
     * @param listener ad listener object
     */
    public void setAdListener(AdListener listener) {
        adHelper.setAdListener(listener);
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

    public View getAdView() {
        return adHelper.getAdView();
    }

    public View getAdView(Context context) {
        return adHelper.getAdView(context);
    }

    @Deprecated
    public Object getRa() {
        return adHelper.getAd();
    }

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
