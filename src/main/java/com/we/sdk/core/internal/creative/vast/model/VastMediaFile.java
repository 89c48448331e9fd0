/*
 * One <MediaFile> of a VAST linear creative: the video URL (the element's text) and its size. A
 * missing size reads as 0, which MediaFiles treats as unknown.
 */
package com.we.sdk.core.internal.creative.vast.model;

import com.google.gson.annotations.SerializedName;

public class VastMediaFile {
    @SerializedName("$")
    private String url;
    @SerializedName("@width")
    private Integer width;
    @SerializedName("@height")
    private Integer height;

    public String getUrl() {
        return url;
    }

    public String getMediaUrl() {
        return url;
    }

    public Integer getWidth() {
        return width == null ? 0 : width;
    }

    public Integer getHeight() {
        return height == null ? 0 : height;
    }

    public boolean isPortrait() {
        return getHeight() > getWidth();
    }
}
