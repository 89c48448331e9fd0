/*
 * Splash ad wrapper: the constructor builds one SplashController from the context, and every
 * method passes its arguments to it unchanged. Loading, readiness, rendering into the container
 * and the area below it, sizing, the Unity splash and cleanup all happen in the controller.
 */
package com.we.sdk.core.api.ad;

import android.content.Context;
import android.support.annotation.VisibleForTesting;
import android.view.View;
import android.view.ViewGroup;

import com.we.sdk.core.api.listener.AdListener;
import com.we.sdk.core.api.model.ILineItem;
import com.we.sdk.core.internal.adapter.SplashController;
import com.we.sdk.core.internal.adconfig.AdUnit;

public class SplashAd {
    private SplashController adHelper;

    public SplashAd(Context context) {
        adHelper = new SplashController(context);
    }

    public void setAdUnitId(String adUnitId) {
        adHelper.setAdUnitId(adUnitId);
    }

    @VisibleForTesting
    public void setAdUnit(AdUnit adUnit) {
        adHelper.setAdUnit(adUnit);
    }

    public void setAdListener(AdListener listener) {
        adHelper.setAdListener(listener);
    }

    public void loadAd() {
        adHelper.load();
    }

    public boolean isReady() {
        return adHelper.isReady();
    }

    public void setContainer(ViewGroup container) {
        adHelper.setContainer(container);
    }

    public void setBottomArea(View bottomArea) {
        adHelper.setBottomArea(bottomArea);
    }

    /**
     * Both scale values are passed on as given; this class does not check for zero or negative
     * values.
     */
    public void setSize(int wScaleRef, int hScaleRef) {
        adHelper.setSize(wScaleRef, hScaleRef);
    }

    public ILineItem getReadyLineItem() {
        return adHelper.getLineItem();
    }

    public void destroy() {
        adHelper.destroy();
    }

    /**
     * The orientation code goes straight to the controller's Unity splash call, without using the
     * container set above.
     */
    public void showUnity(int orientation) {
        adHelper.showUnitySplash(orientation);
    }
}
