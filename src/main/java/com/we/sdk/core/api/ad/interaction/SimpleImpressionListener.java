/*
 * No-op ImpressionListener; subclass it and override only the callbacks you need.
 */
package com.we.sdk.core.api.ad.interaction;

public class SimpleImpressionListener implements ImpressionListener {

    @Override
    public void onImpression() {

    }

    @Override
    public void onVisible() {

    }

    @Override
    public void onHiden() {

    }

}
