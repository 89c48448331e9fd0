/*
 * Fans ad lifecycle events out to registered listeners. A track method turns the LineItem into a
 * TrackerInfo and calls the matching TrackerListener method on each listener, in registration
 * order and on the caller's thread. The class is a lazily created singleton, and every
 * registration and dispatch method is synchronized on that instance. As a result they run one at a
 * time, and listeners execute while the lock is held.
 */
package com.we.sdk.core.api.tracker;

import com.we.sdk.core.internal.adconfig.LineItem;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WeSdkTracker {

    /**
     * volatile is needed for the double-checked locking in getInstance, so a thread that sees a
     * non-null reference also sees the fully constructed object.
     */
    private static volatile WeSdkTracker instance;
    /**
     * CopyOnWriteArrayList keeps duplicates, so registering the same listener twice delivers each
     * event to it twice, and one unRegisterListener call removes only one entry.
     */
    private List<TrackerListener> listeners = new CopyOnWriteArrayList<>();

    public static WeSdkTracker getInstance() {
        if (instance == null) {
            synchronized (WeSdkTracker.class) {
                if (instance == null) {
                    instance = new WeSdkTracker();
                }
            }
        }

        return instance;
    }

    private WeSdkTracker() {

    }

    /**
     * Null listeners are ignored, so the dispatch loops never meet one.
     */
    public synchronized void registerListener(TrackerListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public synchronized void unRegisterListener(TrackerListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    public synchronized void trackRequest(LineItem lineItem) {
        if (!listeners.isEmpty()) {
            // Iteration runs over a snapshot, so a listener that registers or unregisters from
            // inside a callback (allowed, as the lock is reentrant) only affects later events.
            for (TrackerListener trackerListener : listeners) {
                // fromLineItem runs once per listener, so listeners never share a TrackerInfo; an
                // exception thrown by a listener stops delivery to the ones after it.
                trackerListener.onAdRequest(TrackerInfo.fromLineItem(lineItem));
            }
        }
    }

    public synchronized void trackAdLoaded(LineItem lineItem) {
        if (!listeners.isEmpty()) {
            for (TrackerListener trackerListener : listeners) {
                trackerListener.onAdLoaded(TrackerInfo.fromLineItem(lineItem));
            }
        }
    }

    public synchronized void trackAdShown(LineItem lineItem) {
        if (!listeners.isEmpty()) {
            for (TrackerListener trackerListener : listeners) {
                trackerListener.onAdShown(TrackerInfo.fromLineItem(lineItem));
            }
        }
    }

    public synchronized void trackAdClicked(LineItem lineItem) {
        if (!listeners.isEmpty()) {
            for (TrackerListener trackerListener : listeners) {
                trackerListener.onAdClicked(TrackerInfo.fromLineItem(lineItem));
            }
        }
    }

    public  synchronized void trackAdClosed(LineItem lineItem) {
        if (!listeners.isEmpty()) {
            for (TrackerListener trackerListener : listeners) {
                trackerListener.onAdClosed(TrackerInfo.fromLineItem(lineItem));
            }
        }
    }

    public  synchronized void trackAdFailedToLoad(LineItem lineItem) {
        if (!listeners.isEmpty()) {
            for (TrackerListener trackerListener : listeners) {
                trackerListener.onAdFailedToLoad(TrackerInfo.fromLineItem(lineItem));
            }
        }
    }

    public synchronized void trackVideoStarted(LineItem lineItem) {
        if (!listeners.isEmpty()) {
            for (TrackerListener trackerListener : listeners) {
                trackerListener.onVideoStarted(TrackerInfo.fromLineItem(lineItem));
            }
        }
    }

    public synchronized void trackVideoCompleted(LineItem lineItem) {
        if (!listeners.isEmpty()) {
            for (TrackerListener trackerListener : listeners) {
                trackerListener.onVideoCompleted(TrackerInfo.fromLineItem(lineItem));
            }
        }
    }

    public synchronized void trackRewarded(LineItem lineItem) {
        if (!listeners.isEmpty()) {
            for (TrackerListener trackerListener : listeners) {
                trackerListener.onRewarded(TrackerInfo.fromLineItem(lineItem));
            }
        }
    }

    public synchronized void trackRewardFailed(LineItem lineItem) {
        // With no listener registered, the loop is skipped and no TrackerInfo is built, so the
        // LineItem is not read at all.
        if (!listeners.isEmpty()) {
            for (TrackerListener trackerListener : listeners) {
                trackerListener.onRewardFailed(TrackerInfo.fromLineItem(lineItem));
            }
        }
    }
}
