package com.we.sdk.core.api.ad;

import android.content.Context;
import android.support.annotation.VisibleForTesting;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.we.sdk.core.api.listener.AdListener;
import com.we.sdk.core.api.model.ILineItem;
import com.we.sdk.core.internal.adapter.UnityBannerController;
import com.we.sdk.core.internal.adconfig.AdUnit;

/**
 * <p>
 * The banner ad view
 */
public class BannerAdView extends FrameLayout {

    private UnityBannerController adHelper;

    public BannerAdView(Context context) {
        this(context, null);
    }

    public BannerAdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerAdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        adHelper = new UnityBannerController(context, this);
    }

    public void setAdUnitId(String adUnitId) {
        adHelper.setAdUnitId(adUnitId);
    }

    @VisibleForTesting
    public void setAdUnit(AdUnit adUnit) {
        adHelper.setAdUnit(adUnit);
    }

    public void setHE() {
        adHelper.useSingleLoader();
    }

    public void setAdListener(AdListener listener) {
        adHelper.setAdListener(listener);
    }

    public boolean isReady() {
        return adHelper.isReady();
    }

    public ILineItem getReadyLineItem() {
        return adHelper.getLineItem();
    }

    public String getHtml() {
        return adHelper.getHtml();
    }

    /**
     * <p>
     * Load the banner ad
     */
    public void loadAd() {
        adHelper.load();
    }

    /**
     * <p>
     * Load the unity ad, use a showUnity method to display it.
     */
    public void loadAdUnity() {
        adHelper.loadUnity();
    }

    /**
     * <p>
     * Show the unity ad
     *
     * @param position position code
     */
    public void showUnity(int position) {
        adHelper.showUnity(position);
    }

    /**
     * <p>
     * Show the unity ad
     *
     * @param x x in dp
     * @param y y in dp
     */
    public void showUnity(int x, int y) {
        adHelper.showUnityAtXY(x, y);
    }

    /**
     * <p>
     * Show the unity ad
     *
     * @param position     position code
     * @param networkIds   network ids
     */
    public void showUnity(int position, int... networkIds) {
        adHelper.showUnityForNetworks(position, networkIds);
    }

    /**
     * <p>
     * Show the unity ad
     *
     * @param x          x in dp
     * @param y          y in dp
     * @param networkIds network ids
     */
    public void showUnity(int x, int y, int... networkIds) {
        adHelper.showUnityAtXYForNetworks(x, y, networkIds);
    }

    public void hideUnity() {
        adHelper.hideUnity();
    }

    public void setPositionUnity(int position) {
        adHelper.updatePosition(position);
    }

    public void setPositionUnity(int x, int y) {
        adHelper.updatePositionXY(x, y);
    }

    /**
     * <p>
     * Release the ad.
     */
    public void destroy() {
        adHelper.destroy();
    }


}
