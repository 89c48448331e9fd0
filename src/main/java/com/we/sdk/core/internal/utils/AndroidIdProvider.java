/*
 * Reads the device's Android id from the platform settings provider and builds advertising info.
 * The factory stores its context in a shared static field before it picks a subclass. Every
 * instance therefore reads through the context from the latest create call, and getAndroidId only
 * works after create has run. The ad-info loader uses the context it is given, not the static one,
 * and turns any exception into a record with a null id and a false flag.
 */
package com.we.sdk.core.internal.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public abstract class AndroidIdProvider {
    protected static Context context;

    static AndroidIdProvider create(Context context) {
        AndroidIdProvider.context = context;
        // Only API levels below CUPCAKE read the System table; every newer device reads the Secure
        // table.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.CUPCAKE) {
            return new SystemAndroidIdProvider();
        }
        return new SecureAndroidIdProvider();
    }

    public abstract String getAndroidId();

    // Without Google Play services (or on the main thread) the advertising id is simply absent.
    protected AdvertisingIdHelper.AdInfo loadAdInfo(Context context) {
        try {
            return AdvertisingIdHelper.getAdvertisingInfo(context);
        } catch (Exception e) {
            return new AdvertisingIdHelper.AdInfo(null, false);
        }
    }

    private static class SecureAndroidIdProvider extends AndroidIdProvider {
        @Override
        public String getAndroidId() {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
    }

    private static class SystemAndroidIdProvider extends AndroidIdProvider {
        @Override
        public String getAndroidId() {
            return Settings.System.getString(context.getContentResolver(), Settings.System.ANDROID_ID);
        }
    }
}
