package com.we.sdk.core.internal.creative.vast.model;

import com.google.gson.annotations.SerializedName;

public class VastMediaFile {
    @SerializedName("@skipoffset")
    private String skipOffset;
    private String description;
    private VastVideoClicks companions;
    private VastTrackingEvents videoClicks;

    private MediaFiles mediaFiles;

    public String getSkipOffset() {
        return skipOffset;
    }

    public String getDescription() {
        return description;
    }

    public VastVideoClicks getCompanions() {
        return companions;
    }

    public VastTrackingEvents getVideoClicks() {
        return videoClicks;
    }

    public MediaFiles getMediaFiles(){
        return mediaFiles;
    }

}
