/*
 * Root Gson model of a VAST document: its list of Ad entries, plus a check that the first ad has
 * playable media.
 */
package com.we.sdk.core.internal.creative.vast.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VastDocument {
    @SerializedName("Ad")
    private List<VastAdEntry> ads;

    public List<VastAdEntry> getAds() {
        return ads;
    }

    /**
     * Follows only the first element at each level (first Ad, its InLine, first Creative, first
     * Linear, first MediaFile) and is true only when that media file has a non-empty URL. Any null
     * or empty step returns false even if later entries are complete; for example, a first
     * Creative with no Linear fails although a second Creative has media.
     */
    public boolean isValid() {
        if (null != ads && !ads.isEmpty()) {
            VastAdEntry firstAd = ads.get(0);
            if (null == firstAd) {
                return false;
            }
            VastInline inLine = firstAd.getInLine();
            if (null == inLine) {
                return false;
            }
            CreativeList creativeList = inLine.getCreativeList();
            if (null == creativeList) {
                return false;
            }
            List<VastCreative> creatives = creativeList.getCreatives();
            if (creatives != null && !creatives.isEmpty()) {
                VastCreative creative = creatives.get(0);
                if (null == creative) {
                    return false;
                }
                List<VastLinear> linears = creative.getLinears();
                if (linears != null && !linears.isEmpty()) {
                    VastLinear linear = linears.get(0);
                    if (null == linear) {
                        return false;
                    }
                    MediaFiles mediaFiles = linear.getMediaFiles();
                    if (null == mediaFiles) {
                        return false;
                    }
                    List<VastMediaFile> mediaFileList = mediaFiles.getMediaFileList();
                    if (mediaFileList != null && !mediaFileList.isEmpty()) {
                        VastMediaFile media = mediaFileList.get(0);
                        if (null == media) {
                            return false;
                        }
                        return !TextUtils.isEmpty(media.getUrl());
                    }
                }
            }
        }
        return false;
    }
}
