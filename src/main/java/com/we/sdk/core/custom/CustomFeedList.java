package com.we.sdk.core.custom;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.we.sdk.core.api.ad.feedlist.Feed;
import com.we.sdk.core.api.ad.feedlist.FeedType;
import com.we.sdk.core.api.ad.nativead.layout.NativeAdLayout;
import com.we.sdk.core.api.ad.nativeinteraction.InteractionArea;
import com.we.sdk.core.api.listener.AdListener;
import com.we.sdk.core.api.model.ILineItem;
import com.we.sdk.core.internal.adbase.FeedAd;

import java.util.List;

/**
 * Base class for custom feed list ads, which can return several ads
 */
public abstract class CustomFeedList<T> extends FeedAd<T> {

    /**
     * @return the ad list of this feed list
     */
    @Override
    public abstract List<Feed<T>> getFeedList();

    /**
     * Returns the interaction area of the base class
     */
    @Override
    protected InteractionArea getInteractionArea() {
        return super.getInteractionArea();
    }

    /**
     * Returns the listener from getListener()
     */
    protected final AdListener getAdListener() {
        return super.getListener();
    }

    /**
     * Returns the count of the base class
     */
    @Override
    public int getCount() {
        return super.getCount();
    }

    /**
     * Implement ad loading
     */
    @Override
    protected abstract void loadAd();

    /**
     * Builds the view for one ad
     * @param data ad data
     * @param type feed type of the data
     * @param nativeAdLayout layout for the ad
     * @return the ad View
     */
    @Override
    protected abstract View getView(@NonNull T data, FeedType type, NativeAdLayout nativeAdLayout);

    /**
     * Determines the feed type of the given data
     * @param data data to judge
     * @return feed type of the data
     */
    @Override
    public abstract FeedType getFeedType(@NonNull T data);

    /**
     * Releases the ad's resources
     */
    @Override
    protected abstract void destroy();

    protected CustomFeedList(Context context, ILineItem item) {
        super(context, item);
    }
}
