package com.we.sdk.core.internal.loader;

import com.we.sdk.core.internal.adbase.AdWrapper;
import com.we.sdk.core.internal.adconfig.AdUnit;
import com.we.sdk.core.internal.callback.AdLoadListener;

import java.util.List;

/**
 * The Mediator that multi-adapters needed, Which is used for loading ad and notify user.
 */
public abstract class BaseMediator<T extends AdWrapper> {

    /**
     * Set an AdUnit that is applied on the next load.
     * @param adUnit The AdUnit
     */
    public abstract void updateAdUnit(AdUnit adUnit);

    /**
     * Set AdLoadListener to receive ad load callback
     * @param listener The AdLoadListener
     */
    public abstract void setListener(AdLoadListener listener);

    /**
     * Return if the mediator is loading
     * @return The bool indicate if is loading
     */
    public abstract boolean isLoading();

    /**
     * Load ad
     */
    public abstract void loadAd();

    /**
     * Return if the mediator is ready
     * @return The bool indicate if is ready
     */
    public abstract boolean isReady();

    /**
     * Get a ready AdWrapper instance
     * @return The AdWrapper
     */
    public abstract T getReadyAdapter();

    /**
     * Get a list of ready AdWrapper instance
     * @return The list of AdWrapper
     */
    public abstract List<T> getReadyAdapters();

    /**
     * Get the list of AdWrapper instances the mediator holds, shown ones included
     * @return The list of AdWrapper
     */
    public abstract List<T> getAdList();

    /**
     * Destroy the mediator and release the resource
     */
    public abstract void destroy();
}
