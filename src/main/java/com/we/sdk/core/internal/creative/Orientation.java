/*
 * The orientation an interstitial asks for: the line item's "orientation" value 1 or 2, anything
 * else undefined. It travels to InterstitialActivity as an intent extra.
 */
package com.we.sdk.core.internal.creative;

public enum Orientation {
    PORTRAIT,
    LANDSCAPE,
    UNDEFINED
}
