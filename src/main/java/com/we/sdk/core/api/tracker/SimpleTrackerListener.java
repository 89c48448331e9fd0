/*
 * Implements every TrackerListener callback as a no-op, so a subclass overrides only the events it
 * cares about and inherits empty handlers for the rest.
 */
package com.we.sdk.core.api.tracker;

/**
 * Being concrete, it can also be registered as-is, in which case every event is received and
 * ignored.
 */
public class SimpleTrackerListener implements TrackerListener {

    @Override
    public void onAdRequest(TrackerInfo trackerInfo) {

    }

    @Override
    public void onAdLoaded(TrackerInfo trackerInfo) {

    }

    @Override
    public void onAdShown(TrackerInfo trackerInfo) {

    }

    @Override
    public void onAdClicked(TrackerInfo trackerInfo) {

    }

    @Override
    public void onAdClosed(TrackerInfo trackerInfo) {

    }

    @Override
    public void onAdFailedToLoad(TrackerInfo trackerInfo) {

    }

    @Override
    public void onVideoStarted(TrackerInfo trackerInfo) {

    }

    @Override
    public  void onVideoCompleted(TrackerInfo trackerInfo) {

    }

    @Override
    public void onRewarded(TrackerInfo trackerInfo) {

    }

    @Override
    public void onRewardFailed(TrackerInfo trackerInfo) {

    }
}
