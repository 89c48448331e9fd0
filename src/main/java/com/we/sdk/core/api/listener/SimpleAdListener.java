/*
 * No-op implementation of every AdListener callback, so callers override only the events they
 * need.
 */
package com.we.sdk.core.api.listener;

public class SimpleAdListener implements AdListener {
    @Override
    public void onAdLoaded() {

    }

    @Override
    public void onAdFailedToLoad(AdError adError) {

    }

    @Override
    public void onAdShown() {

    }

    @Override
    public void onAdClicked() {

    }

    @Override
    public void onAdClosed() {

    }
}
