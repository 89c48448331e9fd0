/*
 * Gives out the view of one native ad. The ad is either loaded through the inherited mediation or
 * passed straight to the constructor, and a passed ad takes precedence everywhere. Layouts, feed
 * layouts and the interaction area are copied into each native adapter as the mediator creates it,
 * so they must be set before load. Views go into a FrameLayout created on first request, and
 * refreshView, run when an ad loads, replaces its child. The last ad used for a view is cached, so
 * a view can still be built after the mediator stops reporting a ready ad.
 */
package com.we.sdk.core.internal.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.FrameLayout;

import com.we.sdk.core.api.ad.nativead.layout.INativeAdLayoutPolicy;
import com.we.sdk.core.api.ad.nativead.layout.NativeAdLayout;
import com.we.sdk.core.api.ad.nativeinteraction.InteractionArea;
import com.we.sdk.core.api.utils.ViewUtil;
import com.we.sdk.core.custom.CustomNative;
import com.we.sdk.core.internal.adconfig.LineItem;
import com.we.sdk.core.internal.adbase.AdWrapper;
import com.we.sdk.core.internal.adbase.NativeAdBase;

public class NativeAdLoader extends BaseAdLoader {

    private FrameLayout container;

    private NativeAdLayout nativeLayout;
    private INativeAdLayoutPolicy layoutPolicy;
    private NativeAdLayout largeImageLayout;
    private NativeAdLayout smallImageLayout;
    private NativeAdLayout smallVerticalImageLayout;
    private NativeAdLayout groupImageLayout;
    private NativeAdLayout videoLayout;
    private InteractionArea interactionArea;

    // ad handed in directly instead of loaded by this loader
    private NativeAdBase nativeAd;

    /**
     * The last ad a view was built from. It is used when no ad is current, and that case is
     * flagged to innerGetAdView as fromCache.
     */
    private NativeAdBase cachedNativeAd;

    /**
     * Makes every base-class use of getCurrentAd, such as getLineItem, see the supplied ad when
     * there is one; getNativeAd calls super.getCurrentAd, so there is no recursion.
     */
    @Override
    @Nullable
    public AdWrapper getCurrentAd() {
        return getNativeAd();
    }

    public NativeAdLoader(Context context) {
        super(context);
    }

    /**
     * This constructor leaves context null and registers loaderListener on the ad, so its events
     * go through the same main-thread relay as mediated ads.
     */
    public NativeAdLoader(NativeAdBase nativeAd) {
        this.nativeAd = nativeAd;
        this.nativeAd.setAdListener(loaderListener);
    }

    public void setNativeLayout(NativeAdLayout nativeLayout) {
        this.nativeLayout = nativeLayout;
    }

    public void setLayoutPolicy(INativeAdLayoutPolicy layoutPolicy) {
        this.layoutPolicy = layoutPolicy;
    }

    public void setLargeImageLayout(NativeAdLayout largeImageLayout) {
        this.largeImageLayout = largeImageLayout;
    }

    public void setSmallImageLayout(NativeAdLayout smallImageLayout) {
        this.smallImageLayout = smallImageLayout;
    }

    public void setSmallVerticalImageLayout(NativeAdLayout smallVerticalImageLayout) {
        this.smallVerticalImageLayout = smallVerticalImageLayout;
    }

    public void setGroupImageLayout(NativeAdLayout groupImageLayout) {
        this.groupImageLayout = groupImageLayout;
    }

    public void setVideoLayout(NativeAdLayout videoLayout) {
        this.videoLayout = videoLayout;
    }

    public void setInteractionArea(InteractionArea interactionArea) {
        this.interactionArea = interactionArea;
    }

    @Override
    protected AdWrapper createAd(LineItem lineItem) {
        AdWrapper adWrapper = super.createAd(lineItem);
        if (adWrapper instanceof CustomNative) {
            // The cast throws ClassCastException if a CustomNative adapter is not a NativeAdBase;
            // other adapter types return null and are rejected.
            NativeAdBase nativeAdBase = (NativeAdBase) adWrapper;
            applyLayout(nativeAdBase, nativeLayout, layoutPolicy);
            applyFeedLayouts(nativeAdBase, largeImageLayout, smallImageLayout, smallVerticalImageLayout,
                    groupImageLayout, videoLayout);
            nativeAdBase.setInteractionArea(interactionArea);
            return adWrapper;
        }
        return null;
    }

    @Override
    public boolean isReady() {
        // With a supplied ad, readiness comes from that ad alone and the mediator is not asked.
        return nativeAd != null ? nativeAd.innerIsReady() : super.isReady();
    }

    @Nullable
    public NativeAdBase getNativeAd() {
        if (nativeAd != null) {
            return nativeAd;
        }
        return (NativeAdBase) super.getCurrentAd();
    }

    public View getAdView() {
        return getAdView(context);
    }

    /**
     * The Context is used only to create the container the first time. Unlike refreshView, this
     * always rebuilds the view, detaches it from any other parent and re-adds it; if no view can
     * be built, the container keeps its previous child.
     */
    public View getAdView(Context context) {
        if (container == null) {
            container = new FrameLayout(context);
        }
        View adView = createAdView(context);
        if (adView != null) {
            ViewUtil.removeFromParent(adView);
            container.removeAllViews();
            container.addView(adView);
        }
        return container;
    }

    @Override
    protected void refreshView() {
        if (container != null) {
            View adView = createAdView(container.getContext());
            // Swaps only when the view object changed; otherwise the current child stays in place.
            if (adView != null && container.getChildAt(0) != adView) {
                container.removeAllViews();
                container.addView(adView);
            }
        }
    }

    private View createAdView(Context context) {
        NativeAdBase ad = getNativeAd();
        // fromCache is true only when the fallback to cachedNativeAd was taken, for example after
        // the mediator no longer reports a ready adapter.
        boolean fromCache = false;
        if (ad == null) {
            ad = cachedNativeAd;
            fromCache = true;
        }
        if (ad != null) {
            cachedNativeAd = ad;
            return ad.innerGetAdView(context, fromCache);
        }
        return null;
    }

    /**
     * Builds a view for the given layout without touching the container, using the loader's own
     * context and always passing true as the cache flag, whichever ad was used.
     */
    public View getAdView(NativeAdLayout nativeLayout) {
        NativeAdBase ad = getNativeAd();
        if (ad == null) {
            ad = cachedNativeAd;
        }
        if (ad != null) {
            cachedNativeAd = ad;
            return ad.innerGetAdView(context, true, nativeLayout);
        }
        return null;
    }
}
