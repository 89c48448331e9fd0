/*
 * Loads feed-list ads, keeping only CustomFeedList adapters. Each one gets the count, layouts and
 * interaction area held here at the moment the mediator creates it, so the setters must be called
 * before load. Values changed later reach only adapters created afterwards. getFeedList reads the
 * feeds from whichever FeedAd the mediator reports ready.
 */
package com.we.sdk.core.internal.adapter;

import android.content.Context;

import com.we.sdk.core.api.ad.feedlist.Feed;
import com.we.sdk.core.api.ad.nativead.layout.NativeAdLayout;
import com.we.sdk.core.api.ad.nativeinteraction.InteractionArea;
import com.we.sdk.core.custom.CustomFeedList;
import com.we.sdk.core.internal.adconfig.LineItem;
import com.we.sdk.core.internal.adbase.AdWrapper;
import com.we.sdk.core.internal.adbase.FeedAd;

import java.util.List;

public class FeedAdLoader extends BaseAdLoader<FeedAd> {

    private NativeAdLayout defaultLayout;
    private NativeAdLayout largeImageLayout;
    private NativeAdLayout smallImageLayout;
    private NativeAdLayout smallVerticalImageLayout;
    private NativeAdLayout groupImageLayout;
    private NativeAdLayout videoLayout;
    /**
     * Passed unchanged to each FeedAd; zero when setCount was never called.
     */
    private int count;
    private InteractionArea interactionArea;

    public FeedAdLoader(Context context) {
        super(context);
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setDefaultLayout(NativeAdLayout adLayout) {
        this.defaultLayout = adLayout;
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
        if (adWrapper instanceof CustomFeedList) {
            // The cast throws ClassCastException if a CustomFeedList adapter is not also a FeedAd;
            // any other adapter type returns null and is rejected.
            FeedAd feedAd = (FeedAd) adWrapper;
            feedAd.setCount(count);
            feedAd.setDefaultAdLayout(defaultLayout);
            feedAd.setLargeImageAdLayout(largeImageLayout);
            feedAd.setSmallImageAdLayout(smallImageLayout);
            feedAd.setSmallVerticalImageAdLayout(smallVerticalImageLayout);
            feedAd.setGroupImageAdLayout(groupImageLayout);
            feedAd.setVideoAdLayout(videoLayout);
            feedAd.setInteractionArea(interactionArea);
            return adWrapper;
        }
        return null;
    }

    public List<Feed> getFeedList() {
        final FeedAd adBase = getCurrentAd();
        // Returns null, not an empty list, when no ad is ready.
        return adBase != null ? adBase.innerGetFeedList() : null;
    }
}
