/*
 * Callbacks for an ad's click and for its impression.
 */
package com.we.sdk.exchange;

public interface InteractionListener {
    void onClicked();

    void onImpression();
}
