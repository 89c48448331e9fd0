/*
 * Loads whichever banner, native or interstitial adapter the mediator produces and shows the ready
 * one full screen. Interstitials use their own innerShow. Native and banner views are detached
 * from any current parent and passed to MixFullAdActivity with the dismissCurrent flag. Native
 * adapters get the layout or policy set here when the mediator creates them, so set these before
 * load.
 */
package com.we.sdk.core.internal.adapter;

import android.content.Context;
import android.view.View;

import com.we.sdk.core.api.ad.mixfull.MixFullAdActivity;
import com.we.sdk.core.api.ad.nativead.layout.INativeAdLayoutPolicy;
import com.we.sdk.core.api.ad.nativead.layout.NativeAdLayout;
import com.we.sdk.core.api.utils.ViewUtil;
import com.we.sdk.core.custom.CustomBanner;
import com.we.sdk.core.custom.CustomInterstitial;
import com.we.sdk.core.custom.CustomNative;
import com.we.sdk.core.internal.adconfig.LineItem;
import com.we.sdk.core.internal.adbase.AdWrapper;
import com.we.sdk.core.internal.adbase.BaseBannerAd;
import com.we.sdk.core.internal.adbase.FullScreenAd;
import com.we.sdk.core.internal.adbase.NativeAdBase;

public class MixFullAdLoader extends BaseAdLoader<AdWrapper> {

    private NativeAdLayout nativeLayout;
    private INativeAdLayoutPolicy layoutPolicy;

    public MixFullAdLoader(Context context) {
        super(context);
    }

    public void setNativeLayout(NativeAdLayout nativeLayout) {
        this.nativeLayout = nativeLayout;
    }

    public void setLayoutPolicy(INativeAdLayoutPolicy layoutPolicy) {
        this.layoutPolicy = layoutPolicy;
    }

    @Override
    protected AdWrapper createAd(LineItem lineItem) {
        AdWrapper adWrapper = super.createAd(lineItem);
        if (adWrapper instanceof CustomBanner
                || adWrapper instanceof CustomNative
                || adWrapper instanceof CustomInterstitial) {
            // Any accepted adapter that is also a NativeAdBase gets the layout, even when it
            // passed the check as an interstitial.
            if (adWrapper instanceof NativeAdBase) {
                applyLayout((NativeAdBase) adWrapper, nativeLayout, layoutPolicy);
            }
            return adWrapper;
        }
        return null;
    }

    public Object getAd() {
        return getCurrentAd();
    }

    public void show(boolean dismissCurrent) {
        AdWrapper ad = getCurrentAd();
        if (ad != null) {
            // The checks run FullScreenAd, then NativeAdBase, then BaseBannerAd, so an adapter
            // matching more than one is handled by the first; an adapter matching none is ignored.
            if (ad instanceof FullScreenAd) {
                ((FullScreenAd) ad).innerShow();
            } else if (ad instanceof NativeAdBase) {
                View nativeView = ((NativeAdBase) ad).innerGetAdView();
                // A View can have only one parent, so the view is detached in case it still sits
                // in a container from an earlier use.
                ViewUtil.removeFromParent(nativeView);
                MixFullAdActivity.showNative(context, nativeView, dismissCurrent);
            } else if (ad instanceof BaseBannerAd) {
                View bannerView = ((BaseBannerAd) ad).getAdView();
                ViewUtil.removeFromParent(bannerView);
                MixFullAdActivity.showBanner(context, bannerView, dismissCurrent);
            }
        }
    }
}
