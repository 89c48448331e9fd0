/*
 * Wraps one CustomNative and hands out its view; getAdView returns null instead of failing when no
 * CustomNative was given.
 */
package com.we.sdk.core.api.ad.nativead;

import android.view.View;

import com.we.sdk.core.custom.CustomNative;

public class NativeAdData {

    private CustomNative nativeAd;

    public NativeAdData(CustomNative nativeAd) {
        this.nativeAd = nativeAd;
    }


    /**
     * 获取广告view
     */
    public View getAdView() {
        return nativeAd != null ? nativeAd.innerGetAdView() : null;
    }
}
