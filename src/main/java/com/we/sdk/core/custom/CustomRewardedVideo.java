package com.we.sdk.core.custom;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;

import com.we.sdk.core.api.ad.lifecycle.LifecycleListener;
import com.we.sdk.core.api.listener.RewardedVideoAdListener;
import com.we.sdk.core.api.model.ILineItem;
import com.we.sdk.core.internal.adbase.RewardedVideoAdAdapter;

/**
 * Base class for custom rewarded video ads.
 */
public abstract class CustomRewardedVideo extends RewardedVideoAdAdapter {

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
     * Releases the ad's resources
     */
    @Override
    protected abstract void destroy();

    /**
     * Returns the listener from getListener()
     */
    protected final RewardedVideoAdListener getAdListener() {
        return super.getListener();
    }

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

    protected CustomRewardedVideo(Context context, ILineItem item) {
        super(context, item);
    }
}
