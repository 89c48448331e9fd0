/*
 * Gson model for VAST VideoClicks: the click-through target and the ClickTracking URLs;
 * clickThrough has no SerializedName, so Gson reads it under its field name.
 */
package com.we.sdk.core.internal.creative.vast.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VastVideoClicks {

    private String clickThrough;

    @SerializedName("ClickTracking")
    private List<VastTrackingUrl> clickTrackings;

    public String getClickThrough() {
        return clickThrough;
    }

    public List<VastTrackingUrl> getClickTrackings() {
        return clickTrackings;
    }
}
