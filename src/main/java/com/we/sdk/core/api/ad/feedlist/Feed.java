/*
 * Wraps one item of feed data together with the CustomFeedList that produced it, and asks that
 * list to render the item. Each view method first sets a non-null InteractionArea on the list,
 * then calls innerGetView. Only getView caches its result; the layout-based methods render again
 * on every call and return nothing stored.
 */
package com.we.sdk.core.api.ad.feedlist;

import android.view.View;

import com.we.sdk.core.api.ad.nativead.layout.NativeAdLayout;
import com.we.sdk.core.api.ad.nativeinteraction.InteractionArea;
import com.we.sdk.core.custom.CustomFeedList;

import java.lang.ref.WeakReference;

/**
 * A single feed ad
 *
 * @param <T> the feed data type
 */
public class Feed<T> {
    /**
     * Weak, so the view can be garbage collected once the caller drops it; getView then simply
     * renders a new one.
     */
    private WeakReference<View> cachedView;
    private CustomFeedList feedList;
    private T feedData;

    public Feed(CustomFeedList feedList, T feedData) {
        this.feedList = feedList;
        this.feedData = feedData;
    }

    /**
     * Get View
     *
     * @return View
     */
    public View getView() {
        return getView(null);
    }

    /**
     * Get the feed view, cached after the first creation
     *
     * @param interactionArea interactionArea
     * @return View
     */
    public View getView(InteractionArea interactionArea) {
        // On a cache hit the cached view is returned at once, so an interactionArea passed now is
        // not applied to the list.
        if (cachedView != null && cachedView.get() != null) {
            return cachedView.get();
        }

        if (feedList != null) {
            if (interactionArea != null) {
                feedList.setInteractionArea(interactionArea);
            }

            View feedView = feedList.innerGetView(feedData);

            // A null view is not cached, so the next call tries to render again.
            if (feedView != null) {
                cachedView = new WeakReference<>(feedView);
            }

            return feedView;
        }

        return null;
    }

    public void updateView(NativeAdLayout nativeAdLayout) {
        updateView(nativeAdLayout, null);
    }

    public void updateView(NativeAdLayout nativeAdLayout, InteractionArea interactionArea) {
        if (interactionArea != null) {
            feedList.setInteractionArea(interactionArea);
        }

        feedList.innerGetView(feedData, nativeAdLayout);
    }

    /**
     * get nativeadView
     *
     * @param layout layout
     * @return View
     */
    public View getWeAdLoaderView(NativeAdLayout layout) {

        return getWeAdLoaderView(layout, null);
    }

    /**
     * Unlike getView, this does not check the cache and does not store its result, so each call
     * builds a new view for this layout.
     */
    public View getWeAdLoaderView(NativeAdLayout layout, InteractionArea interactionArea) {

        if (interactionArea != null) {
            feedList.setInteractionArea(interactionArea);
        }

        return feedList.innerGetView(feedData, layout);
    }

    public void updateWeAdLoaderView(NativeAdLayout nativeAdLayout) {
        updateWeAdLoaderView(nativeAdLayout, null);
    }

    public void updateWeAdLoaderView(NativeAdLayout nativeAdLayout, InteractionArea interactionArea) {

        if (interactionArea != null) {
            feedList.setInteractionArea(interactionArea);
        }
        feedList.innerGetView(feedData, nativeAdLayout);
    }

    /**
     * Without a feed list the type cannot be asked for, so UNKNOWN is returned.
     */
    public FeedType getType() {
        if (feedList != null) {
            return feedList.getFeedType(feedData);
        }

        return FeedType.UNKNOWN;
    }
}
