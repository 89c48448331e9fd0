/*
 * Gson model of a VAST Linear element built from VastParser's JSON tree. Fields map by upper-camel
 * name (MediaFiles, VideoClicks), and the skipoffset attribute maps through its "@" key. Missing
 * elements stay null.
 */
package com.we.sdk.core.internal.creative.vast.model;

import com.google.gson.annotations.SerializedName;

public class VastLinear {
    @SerializedName("@skipoffset")
    private String skipOffset;
    private String description;
    private VastCompanions companions;
    private VastVideoClicks videoClicks;

    private MediaFiles mediaFiles;

    public String getSkipOffset() {
        return skipOffset;
    }

    public String getDescription() {
        return description;
    }

    public VastCompanions getCompanions() {
        return companions;
    }

    public VastVideoClicks getVideoClicks() {
        return videoClicks;
    }

    public MediaFiles getMediaFiles(){
        return mediaFiles;
    }

}
