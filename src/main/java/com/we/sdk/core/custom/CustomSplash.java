package com.we.sdk.core.custom;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.we.sdk.core.api.listener.AdListener;
import com.we.sdk.core.api.model.ILineItem;
import com.we.sdk.core.internal.adbase.BannerAdAdapter;

/**
 * Base class for custom splash ads.
 */
public abstract class CustomSplash extends BannerAdAdapter {

    /**
     * Implement ad loading
     */
    @Override
    protected abstract void loadAd();

    /**
     * Returns the splash ad view
     */
    @Override
    protected abstract View getAdView();

    /**
     * @return the container of the base class
     */
    @Override
    protected ViewGroup getContainer() {
        return super.getContainer();
    }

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

    protected CustomSplash(Context context, ILineItem item) {
        super(context, item);
    }
}
