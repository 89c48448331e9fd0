/*
 * Gson model holding one tracking URL taken from an element's text.
 */
package com.we.sdk.core.internal.creative.vast.model;

import com.google.gson.annotations.SerializedName;

public class VastTrackingUrl {
    @SerializedName("$")
    public String text;

    public String getText() {
        return text;
    }
}
