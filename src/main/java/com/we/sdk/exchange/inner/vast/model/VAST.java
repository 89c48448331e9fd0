/*
 * Gson-mapped root of a VAST response, holding the "@version" attribute and the list of "Ad"
 * entries. isValid decides whether the response is usable by walking the first ad, its inline
 * block, its first creative, first linear and first media file. It returns true only when that
 * file has a non-empty URL.
 */
package com.we.sdk.exchange.inner.vast.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.we.sdk.core.internal.creative.vast.model.CreativeList;
import com.we.sdk.core.internal.creative.vast.model.MediaFiles;
import com.we.sdk.core.internal.creative.vast.model.VastAdEntry;
import com.we.sdk.core.internal.creative.vast.model.VastCreative;
import com.we.sdk.core.internal.creative.vast.model.VastInline;
import com.we.sdk.core.internal.creative.vast.model.VastLinear;
import com.we.sdk.core.internal.creative.vast.model.VastMediaFile;

import java.util.List;

public class VAST {
    @SerializedName("@version")
    private String version;
    @SerializedName("Ad")
    private List<VastAdEntry> Ad;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public List<VastAdEntry> getAd() {
        return Ad;
    }

    public void setAd(List<VastAdEntry> Ad) {
        this.Ad = Ad;
    }

    /**
     * Only the first element is checked at every level, so a response whose first entry fails is
     * invalid even if a later entry would pass. Any null or empty link returns false.
     */
    public boolean isValid() {
        if (Ad == null || Ad.isEmpty()) {
            return false;
        } else {
            VastAdEntry ad = Ad.get(0);
            if (ad == null) {
                return false;
            }
            VastInline inLine = ad.getInLine();
            if (inLine == null) {
                return false;
            }
            CreativeList creatives = inLine.getCreativeList();
            if (creatives == null) {
                return false;
            }
            List<VastCreative> creativeList = creatives.getCreatives();
            if (creativeList == null || creativeList.isEmpty()) {
                return false;
            }
            VastCreative creative = creativeList.get(0);
            if (creative == null) {
                return false;
            }

            List<VastLinear> linears = creative.getLinears();
            if (linears == null || linears.isEmpty()) {
                return false;
            }
            VastLinear linear = linears.get(0);
            if (linear == null) {
                return false;
            }

            // MediaFiles here is the imported core model class, not the class of the same name in
            // this package, because a single-type import shadows same-package types.
            MediaFiles mediaFiles = linear.getMediaFiles();
            if (mediaFiles == null) {
                return false;
            }
            List<VastMediaFile> mediaFileList = mediaFiles.getMediaFileList();
            if (mediaFileList == null || mediaFileList.isEmpty()) {
                return false;
            }
            VastMediaFile mediaFile = mediaFileList.get(0);
            if (mediaFile == null) {
                return false;
            }
            return !TextUtils.isEmpty(mediaFile.getUrl());
        }
    }
}
