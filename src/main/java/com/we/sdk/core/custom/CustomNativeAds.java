package com.we.sdk.core.custom;

import android.content.Context;

import com.we.sdk.core.api.listener.AdListener;
import com.we.sdk.core.api.model.ILineItem;
import com.we.sdk.core.internal.adbase.NativeAdAdapter;

import java.util.List;

/**
 * Base class for custom ads that return several native ads
 */
@Deprecated
public abstract class CustomNativeAds extends NativeAdAdapter {

    /**
     * Returns the loaded native ads
     */
    @Override
    public abstract List<CustomNative> getAds();

    /**
     * Implement ad loading
     */
    @Override
    protected abstract void loadAd();

    /**
     * Releases the ads' resources
     */
    @Override
    protected abstract void destroy();

    /**
     * Always ready by default
     */
    @Override
    protected boolean isReady() {
        return true;
    }

    /**
     * Returns the listener from getListener()
     */
    protected final AdListener getAdListener() {
        return super.getListener();
    }

    protected CustomNativeAds(Context context, ILineItem item, int requestCount) {
        super(context, item, requestCount);
    }
}
