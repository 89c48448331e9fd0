/*
 * Getters describing one line item: ranking values, network, name, banner size and server-sent
 * extras.
 */
package com.we.sdk.core.api.model;

import java.util.Map;

public interface ILineItem {

    int getPriority();

    float getEcpm();

    Network getNetwork();

    String getName();

    BannerAdSize getBannerAdSize();

    Map<String, String> getServerExtras();
}
