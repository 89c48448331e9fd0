/*
 * Process-wide singleton map from ad XML to its parsed VastAd, which VastActivity reads in
 * onCreate.
 */
package com.we.sdk.exchange.inner.vast;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class VastRegistry {
	private static VastRegistry instance;
	private Map<Integer, VastAd> ads = new HashMap<>();

	public static VastRegistry getInstance() {
		if (instance == null) {
			synchronized (VastRegistry.class) {
				if (instance == null) {
					instance = new VastRegistry();
				}
			}
		}
		return instance;
	}

	private VastRegistry() {

	}

	public void putAd(String xml, VastAd ad) {
		if (!TextUtils.isEmpty(xml)) {
			// Entries are keyed by the XML's hashCode; null or empty XML is never stored, and
			// getAd returns null for it.
			ads.put(xml.hashCode(), ad);
		}
	}

	public VastAd getAd(String xml) {
		if (!TextUtils.isEmpty(xml)) {
			return ads.get(xml.hashCode());
		} else {
			return null;
		}
	}
}
