package com.we.sdk.core.custom;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;

import com.we.sdk.core.api.ad.lifecycle.LifecycleListener;
import com.we.sdk.core.api.listener.AdListener;
import com.we.sdk.core.api.model.ILineItem;
import com.we.sdk.core.internal.adbase.FullScreenAd;

/**
 * Base class for custom interstitial ads.
 */

public abstract class CustomInterstitial extends FullScreenAd {

    /**
     * Implement ad loading
     */
    @Override
    protected abstract void loadAd();
    /**
     * Implement showing the ad
     */
    @Override
    protected abstract void show();

    /**
     * Always ready by default
     */
    @Override
    protected boolean isReady() {
        return true;
    }

    /**
     * Shows the ad; the activity is ignored by default
     * @param activity Activity
     */
    @Override
    protected void show(@Nullable Activity activity) {
        show();
    }

    /**
     * Override to receive activity lifecycle events; returns null by default
     * @return the LifecycleListener, or null
     */
    @Override
    protected LifecycleListener getLifecycleListener() {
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

    protected CustomInterstitial(Context context, ILineItem item) {
        super(context, item);
    }
}
