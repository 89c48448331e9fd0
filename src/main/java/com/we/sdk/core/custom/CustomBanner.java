package com.we.sdk.core.custom;

import android.content.Context;
import android.view.View;

import com.we.sdk.core.api.listener.AdListener;
import com.we.sdk.core.api.model.ILineItem;
import com.we.sdk.core.internal.adbase.BaseBannerAd;

/**
 * Base class for custom banner ads.
 */

public abstract class CustomBanner extends BaseBannerAd {

    /**
     * Implement ad loading
     */
    @Override
    protected abstract void loadAd();

    /**
     * The banner here is always ready by default
     */
    @Override
    protected boolean isReady() {
        return true;
    }

    /**
     * Returns the banner view
     */
    @Override
    public abstract View getAdView();

    /**
     * Not supported here, always returns null
     */
    @Deprecated
    @Override
    public String getHtml() {
        return null;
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

    protected CustomBanner(Context context, ILineItem item) {
        super(context, item);
    }
}
