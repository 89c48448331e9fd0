/*
 * Gson model of a VAST InLine ad: its Creatives container and the Impression tracking URLs as
 * plain strings.
 */
package com.we.sdk.core.internal.creative.vast.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VastInline {

    @SerializedName("Creatives")
    private CreativeList creativeList;

    @SerializedName("Impression")
    private List<String> impressions;

    public CreativeList getCreativeList() {
        return creativeList;
    }

    public List<String> getImpressions() {
        return impressions;
    }
}
