package com.we.sdk.core.api.listener;

/**
 * Listener interface for ad interaction.
 */
public interface InteractionListener {

    /**
     * Fired when ad has been impressed.
     */
    void onImpression();

    /**
     * Fired when ad has been clicked.
     */
    void onClick();
}
