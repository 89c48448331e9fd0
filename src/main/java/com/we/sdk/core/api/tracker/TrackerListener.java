/*
 * Receives ad lifecycle events from WeSdkTracker, one method per event, each given a fresh
 * TrackerInfo built from the line item involved; calls arrive on whichever thread reported the
 * event.
 */
package com.we.sdk.core.api.tracker;

public interface TrackerListener {
    void onAdRequest(TrackerInfo trackerInfo);

    void onAdLoaded(TrackerInfo trackerInfo);

    void onAdShown(TrackerInfo trackerInfo);

    void onAdClicked(TrackerInfo trackerInfo);

    void onAdClosed(TrackerInfo trackerInfo);

    void onAdFailedToLoad(TrackerInfo trackerInfo);

    void onVideoStarted(TrackerInfo trackerInfo);

    void onVideoCompleted(TrackerInfo trackerInfo);

    void onRewarded(TrackerInfo trackerInfo);

    void onRewardFailed(TrackerInfo trackerInfo);
}
