/*
 * Process-wide registry that forwards rewarded-video events to the listener registered for a VAST
 * XML string. VastActivity sends each event with the XML it was started with, so only a listener
 * registered under that same string receives it.
 */
package com.we.sdk.core.internal.creative.vast;

import com.we.sdk.core.api.ad.RewardedVideoAd;
import com.we.sdk.core.api.listener.RewardedVideoAdListener;

import java.util.HashMap;
import java.util.Map;

public class VastEventDispatcher {
    private static VastEventDispatcher instance;
    private Map<String, RewardedVideoAdListener> listeners;

    private VastEventDispatcher() {
        listeners = new HashMap<>();
    }

    public static VastEventDispatcher getInstance() {
        if (instance == null) {
            synchronized (VastEventDispatcher.class) {
                if (instance == null) {
                    instance = new VastEventDispatcher();
                }
            }
        }
        return instance;
    }

    /**
     * A second register with the same XML replaces the earlier listener. Keys are compared by
     * string content.
     */
    public void register(String vastXml, RewardedVideoAdListener listener) {
        listeners.put(vastXml, listener);
    }

    public void unregister(String vastXml) {
        listeners.remove(vastXml);
    }

    /**
     * Each notify method looks up the listener and does nothing if none is registered, so events
     * sent before register or after unregister are dropped.
     */
    public void notifyAdShown(String vastXml) {
        RewardedVideoAdListener listener = listeners.get(vastXml);
        if (listener != null) {
            listener.onAdShown();
        }
    }

    public void notifyAdClicked(String vastXml) {
        RewardedVideoAdListener listener = listeners.get(vastXml);
        if (listener != null) {
            listener.onAdClicked();
        }
    }

    public void notifyAdClosed(String vastXml) {
        RewardedVideoAdListener listener = listeners.get(vastXml);
        if (listener != null) {
            listener.onAdClosed();
        }
    }

    public void notifyVideoStarted(String vastXml) {
        RewardedVideoAdListener listener = listeners.get(vastXml);
        if (listener != null) {
            listener.onVideoStarted();
        }
    }

    public void notifyVideoCompleted(String vastXml) {
        RewardedVideoAdListener listener = listeners.get(vastXml);
        if (listener != null) {
            listener.onVideoCompleted();
        }
    }

    /**
     * rewardItem is passed through as given and may be null, which is what VastActivity sends.
     */
    public void notifyRewarded(String vastXml, RewardedVideoAd.RewardItem rewardItem) {
        RewardedVideoAdListener listener = listeners.get(vastXml);
        if (listener != null) {
            listener.onRewarded(rewardItem);
        }
    }

}
