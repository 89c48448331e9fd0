/*
 * Passes the tracking URL straight to SdkApi.reportTrack, adding nothing.
 */
package com.we.sdk.core.internal.facade;

import com.we.sdk.core.internal.utils.SdkApi;

public class RequestTracker {

    public static void forward(String url) {
        SdkApi.reportTrack(url);
    }
}
