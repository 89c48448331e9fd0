/*
 * Gson model for the VAST Creatives element, holding its list of Creative entries.
 */
package com.we.sdk.core.internal.creative.vast.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CreativeList {
    @SerializedName("Creative")
    private List<VastCreative> creatives;

    public List<VastCreative> getCreatives() {
        return creatives;
    }
}
