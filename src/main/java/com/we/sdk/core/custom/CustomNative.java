package com.we.sdk.core.custom;

import android.content.Context;
import android.view.View;

import com.we.sdk.core.api.ad.feedlist.FeedType;
import com.we.sdk.core.api.ad.nativead.layout.NativeAdLayout;
import com.we.sdk.core.api.ad.nativeinteraction.InteractionArea;
import com.we.sdk.core.api.listener.AdListener;
import com.we.sdk.core.api.model.ILineItem;
import com.we.sdk.core.internal.adbase.NativeAdBase;

/**
 * Base class for custom native ads.
 */
public abstract class CustomNative extends NativeAdBase {

    /**
     * Implement ad loading
     */
    @Override
    protected abstract void loadAd();

    /**
     * Always ready by default
     */
    @Override
    public boolean isReady() {
        return true;
    }

    /**
     * Returns the ad view built with the given layout
     */
    @Override
    protected abstract View getAdView(NativeAdLayout layout);

    /**
     * Returns the listener from getListener()
     */
    protected final AdListener getAdListener() {
        return super.getListener();
    }

    /**
     * Releases the ad's resources
     */
    @Override
    protected abstract void destroy();

    protected CustomNative(Context context, ILineItem item) {
        super(context, item);
    }

    /**
     * Returns the feed type of the base class
     */
    @Override
    protected FeedType getFeedType() {
        return super.getFeedType();
    }

    /**
     * Returns the interaction area of the base class
     */
    @Override
    protected InteractionArea getInteractionArea() {
        return super.getInteractionArea();
    }
}
