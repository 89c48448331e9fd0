/*
 * Loads a banner-style ad through the mediation in the base loader and exposes one FrameLayout
 * that holds the view of whichever ad is currently ready. createAd keeps only banner or native
 * adapters and gives native ones the layout or policy set here, so setNativeLayout or
 * setLayoutPolicy must be called before load. getAdView builds the container once. After that,
 * refreshView, run by the base loader when an ad loads, swaps the new ad's view in, centred.
 */
package com.we.sdk.core.internal.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.we.sdk.core.api.ad.nativead.layout.INativeAdLayoutPolicy;
import com.we.sdk.core.api.ad.nativead.layout.NativeAdLayout;
import com.we.sdk.core.custom.CustomBanner;
import com.we.sdk.core.custom.CustomNative;
import com.we.sdk.core.internal.adconfig.LineItem;
import com.we.sdk.core.internal.adbase.AdWrapper;
import com.we.sdk.core.internal.adbase.BaseBannerAd;
import com.we.sdk.core.internal.adbase.NativeAdBase;

public class BannerAdLoader extends BaseAdLoader<AdWrapper> {

    /**
     * Null until the first getAdView call, so refreshView does nothing before a view has been
     * requested.
     */
    private FrameLayout container;

    private NativeAdLayout nativeLayout;
    private INativeAdLayoutPolicy layoutPolicy;

    public BannerAdLoader(Context context) {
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
        // Adapters that are neither CustomBanner nor CustomNative return null and are rejected;
        // for native ones nativeLayout wins over layoutPolicy when both are set.
        if (adWrapper instanceof CustomBanner || adWrapper instanceof CustomNative) {
            if (adWrapper instanceof NativeAdBase) {
                applyLayout((NativeAdBase) adWrapper, nativeLayout, layoutPolicy);
            }
            return adWrapper;
        }
        return null;
    }

    public View getAdView() {
        return getAdView(context);
    }

    /**
     * The Context argument matters only on the first call; later calls return the same container
     * and ignore it.
     */
    public View getAdView(Context context) {
        if (container == null) {
            container = new FrameLayout(context);
            View adView = createAdView(context);
            if (adView != null) {
                // addView gives the child FrameLayout.LayoutParams, which makes the following cast
                // valid; gravity centres the ad inside the container.
                container.addView(adView);
                ((FrameLayout.LayoutParams) adView.getLayoutParams()).gravity = Gravity.CENTER;
            }
        }
        return container;
    }

    @Override
    protected void refreshView() {
        if (container != null) {
            View adView = createAdView(container.getContext());
            // The identity check avoids detaching and re-adding a view that is already the shown
            // child.
            if (adView != null && container.getChildAt(0) != adView) {
                container.removeAllViews();
                container.addView(adView);
                ((FrameLayout.LayoutParams) adView.getLayoutParams()).gravity = Gravity.CENTER;
            }
        }
    }

    private View createAdView(Context context) {
        AdWrapper ad = getCurrentAd();
        if (ad != null) {
            if (ad instanceof BaseBannerAd) {
                return ((BaseBannerAd) ad).getAdView();
            } else if (ad instanceof NativeAdBase) {
                // A null context, which getAdView() passes when the loader's context field is
                // null, falls back to the no-argument view builder.
                if (context  == null) {
                    return ((NativeAdBase) ad).innerGetAdView();
                }
                return ((NativeAdBase) ad).innerGetAdView(context);
            }
        }
        return null;
    }

    public Object getAd() {
        return getCurrentAd();
    }
}
