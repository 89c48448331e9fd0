package com.we.sdk.core.internal.callback;

import com.we.sdk.core.api.listener.AdError;

public interface AdLoadListener {

    void onAdLoaded(String adInfo);

    void onAdFailed(String adInfo, AdError err);

    void onAdClicked(String adInfo);

    void onAdShown(String adInfo);

    void onAdClosed(String adInfo);
}
