/*
 * Singleton that routes VastActivity's playback events to the ExchangeRewardedVideoAdListener
 * registered for the same ad XML.
 */
package com.we.sdk.exchange.inner.vast;

import com.we.sdk.exchange.ExchangeRewardedVideoAdListener;

import java.util.HashMap;
import java.util.Map;

public class VastListenerRegistry {
	private static VastListenerRegistry instance;
	/**
	 * Keyed by the XML string itself through equals, unlike VastRegistry, which keys by hash code.
	 * Calling register again for the same XML replaces the earlier listener.
	 */
	private Map<String, ExchangeRewardedVideoAdListener> listeners = new HashMap<>();

	public static VastListenerRegistry getInstance() {
		if (instance == null) {
			synchronized (VastListenerRegistry.class) {
				if (instance == null) {
					instance = new VastListenerRegistry();
				}
			}
		}
		return instance;
	}

	private VastListenerRegistry() {

	}

	public void register(String xml, ExchangeRewardedVideoAdListener listener) {
		listeners.put(xml, listener);
	}

	public void unregister(String xml) {
		listeners.remove(xml);
	}

	public void notifyAdShown(String xml) {
		// Each notify method does nothing when no listener is registered, so events before
		// register or after unregister are dropped.
		ExchangeRewardedVideoAdListener listener = listeners.get(xml);
		if (listener != null) {
			listener.onAdShown();
		}
	}

	public void notifyAdClicked(String xml) {
		ExchangeRewardedVideoAdListener listener = listeners.get(xml);
		if (listener != null) {
			listener.onAdClicked();
		}
	}

	public void notifyAdClosed(String xml) {
		ExchangeRewardedVideoAdListener listener = listeners.get(xml);
		if (listener != null) {
			listener.onAdClosed();
		}
	}

	public void notifyVideoStart(String xml) {
		ExchangeRewardedVideoAdListener listener = listeners.get(xml);
		if (listener != null) {
			listener.onVideoStart();
		}
	}

	public void notifyVideoCompleted(String xml) {
		ExchangeRewardedVideoAdListener listener = listeners.get(xml);
		if (listener != null) {
			listener.onVideoCompleted();
		}
	}
}
