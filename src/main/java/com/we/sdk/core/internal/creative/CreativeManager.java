/*
 * Starts what the in-project creatives (HTML, VAST, native) need; WeSdk.initialize runs init off
 * the main thread: the video cache that VAST ads download into and play from, and the device id
 * that the creatives' %eudid! macro takes (its lookup must not run on the main thread).
 */
package com.we.sdk.core.internal.creative;

import android.content.Context;

import com.we.sdk.exchange.inner.vast.cache.CacheService;

public final class CreativeManager {

    public static void init(Context appContext) {
        CacheService.initCache(appContext);
        DeviceIdHelper.init(appContext);
    }
}
