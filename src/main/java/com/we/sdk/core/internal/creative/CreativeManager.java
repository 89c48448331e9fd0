/*
 * Starts what the in-project creatives (HTML, VAST, native) need; WeSdk.initialize runs init off
 * the main thread.
 */
package com.we.sdk.core.internal.creative;

import android.content.Context;

public final class CreativeManager {
    private static Context context;

    public static void init(Context appContext) {
        context = appContext;
    }
}
