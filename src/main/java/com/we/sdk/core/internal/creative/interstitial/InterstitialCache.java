/*
 * Process-wide map from an interstitial's HTML to the web view already built and loaded for it.
 * CreativeInterstitial puts the view while loading; InterstitialActivity takes it to show it.
 */
package com.we.sdk.core.internal.creative.interstitial;

import java.util.HashMap;
import java.util.Map;

public class InterstitialCache {
    private static final InterstitialCache instance = new InterstitialCache();
    private final Map<String, InterstitialView> views = new HashMap<>();

    public static InterstitialCache getInstance() {
        return instance;
    }

    public InterstitialView get(String html) {
        return html == null ? null : views.get(html);
    }

    public void put(String html, InterstitialView view) {
        views.put(html, view);
    }
}
