/*
 * Reports the advertising ID, fetched once at construction through the inherited loadAdInfo, in
 * place of an Android ID.
 */
package com.we.sdk.core.internal.utils;

import android.content.Context;

public class GoogleAdIdProvider extends AndroidIdProvider {
    private String advertisingId = null;

    public GoogleAdIdProvider(Context context) {
        advertisingId = loadAdInfo(context).getAdvertisingId();
    }

    @Override
    public String getAndroidId() {
        return advertisingId;
    }
}
