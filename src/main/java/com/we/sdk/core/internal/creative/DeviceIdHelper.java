/*
 * The device id that creatives receive through the %eudid! macro: the advertising id, which can
 * only be read off the main thread, so CreativeManager.init reads it once and getDeviceId hands
 * out the stored value. It is empty until then, or when the device has no advertising id.
 */
package com.we.sdk.core.internal.creative;

import android.content.Context;

import com.we.sdk.core.internal.utils.GoogleAdIdProvider;

public class DeviceIdHelper {
    private static volatile String deviceId = "";

    static void init(Context context) {
        String id = new GoogleAdIdProvider(context).getAndroidId();
        if (id != null) {
            deviceId = id;
        }
    }

    public static String getDeviceId() {
        return deviceId;
    }
}
