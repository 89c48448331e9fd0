/*
 * Callbacks from a visibility checker: first or repeat impression, then hide.
 */
package com.we.sdk.core.api.ad.nativeinteraction;

@Deprecated
public interface ImpressionListener {
    void onImpression(boolean isFirstImpression);

    void onHide();
}
