/*
 * Gson model for one VAST Creative, holding the Linear entries it carries.
 */
package com.we.sdk.core.internal.creative.vast.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VastCreative {

    @SerializedName("Linear")
    private List<VastLinear> linears;

    public List<VastLinear> getLinears() {
        return linears;
    }
}
