package com.we.sdk.core.api.listener;

/**
 * Listener interface for ad impression.
 */
public interface ImpressionListener {

    /**
     * Fired when ad has been impressed.
     */
    void onImpression();
}
