/*
 * Feed ad facade: the constructor creates one FeedAdLoader, and every method forwards to it. The
 * layout setters hand a NativeAdLayout to the loader setter of matching name, one for the default
 * case and one for each image or video layout. After loading, getFeedList returns Feed objects
 * that render their own views.
 */
package com.we.sdk.core.api.ad.feedlist;

import android.content.Context;
import android.support.annotation.VisibleForTesting;

import com.we.sdk.core.api.ad.nativead.layout.NativeAdLayout;
import com.we.sdk.core.api.ad.nativeinteraction.InteractionArea;
import com.we.sdk.core.api.listener.AdListener;
import com.we.sdk.core.api.model.ILineItem;
import com.we.sdk.core.internal.adapter.FeedAdLoader;
import com.we.sdk.core.internal.adconfig.AdUnit;

import java.util.List;

/**
 * FeedList
 */
public class FeedList {
    /**
     * The only state this class holds, so readiness, feed creation and cleanup all live in the
     * loader.
     */
    private FeedAdLoader adHelper;

    public FeedList(Context context) {
        adHelper = new FeedAdLoader(context);
    }

    /**
     * Set adUnitId
     *
     * @param adUnitId adUnitId
     */
    public void setAdUnitId(String adUnitId) {
        adHelper.setAdUnitId(adUnitId);
    }

    @VisibleForTesting
    public void setAdUnit(AdUnit adUnit) {
        adHelper.setAdUnit(adUnit);
    }

    /**
     * Passed on unchanged; there is no range check here, so zero or negative values reach the
     * loader as given.
     */
    public void setCount(int count) {
        adHelper.setCount(count);
    }

    /**
     * Set adListener
     *
     * @param adListener adListener
     */
    public void setAdListener(AdListener adListener) {
        adHelper.setAdListener(adListener);
    }

    /**
     * Sets the default custom rendering layout.
     *
     * @param nativeAdLayout nativeAdLayout
     */
    public void setDefaultAdLayout(NativeAdLayout nativeAdLayout) {
        adHelper.setDefaultLayout(nativeAdLayout);
    }

    public void setLargeImageAdLayout(NativeAdLayout nativeAdLayout) {
        adHelper.setLargeImageLayout(nativeAdLayout);
    }

    public void setSmallImageAdLayout(NativeAdLayout nativeAdLayout) {
        adHelper.setSmallImageLayout(nativeAdLayout);
    }

    public void setSmallVerticalImageAdLayout(NativeAdLayout adLayoutPolicy) {
        adHelper.setSmallVerticalImageLayout(adLayoutPolicy);
    }

    public void setGroupImageAdLayout(NativeAdLayout adLayoutPolicy) {
        adHelper.setGroupImageLayout(adLayoutPolicy);
    }

    public void setVideoAdLayout(NativeAdLayout adLayoutPolicy) {
        adHelper.setVideoLayout(adLayoutPolicy);
    }

    public void setInteractionArea(InteractionArea interactionArea) {
        adHelper.setInteractionArea(interactionArea);
    }

    public void loadAd() {
        adHelper.load();
    }

    public boolean isReady() {
        return adHelper.isReady();
    }

    public ILineItem getReadyLineItem() {
        return adHelper.getLineItem();
    }

    /**
     * Raw-typed list as the loader returns it; each Feed renders its view on demand through its
     * own feed list.
     */
    public List<Feed> getFeedList() {
        return adHelper.getFeedList();
    }

    public void destroy() {
        adHelper.destroy();
    }
}
