/*
 * Process-wide map from a VAST XML string to its parsed VastAd, read back by VastActivity using
 * the same string.
 */
package com.we.sdk.core.internal.creative.vast;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class VastCache {
    private static VastCache instance;
    private Map<Integer, VastAd> ads;

    private VastCache() {
        ads = new HashMap<>();
    }

    public static VastCache getInstance() {
        if (instance == null) {
            synchronized (VastCache.class) {
                if (instance == null) {
                    instance = new VastCache();
                }
            }
        }
        return instance;
    }

    /**
     * Entries are keyed by the string's hashCode. Null or empty XML is ignored on put and yields
     * null on get.
     */
    public void put(String vastXml, VastAd ad) {
        if (TextUtils.isEmpty(vastXml)) {
            return;
        }
        ads.put(vastXml.hashCode(), ad);
    }

    public VastAd get(String vastXml) {
        if (TextUtils.isEmpty(vastXml)) {
            return null;
        }
        return ads.get(vastXml.hashCode());
    }
}
