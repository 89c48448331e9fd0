/*
 * Callbacks for the ad lifecycle events (load, failure, click, show, close), each keyed by the id
 * of the line item that raised it.
 */
package com.we.sdk.core.internal.callback;

import com.we.sdk.core.api.listener.AdError;

public interface AdLoadListener {

    void onAdLoaded(String lineItemId);

    void onAdFailed(String lineItemId, AdError err);

    void onAdClicked(String lineItemId);

    void onAdShown(String lineItemId);

    void onAdClosed(String lineItemId);
}
