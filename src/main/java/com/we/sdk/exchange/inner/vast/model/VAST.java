package com.we.sdk.exchange.inner.vast.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VAST {
    @SerializedName("@version")
    private String version;
    @SerializedName("Ad")
    private List<Ad> Ad;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public List<Ad> getAd() {
        return Ad;
    }

    public void setAd(List<Ad> Ad) {
        this.Ad = Ad;
    }

    public boolean isValid() {
        if (Ad == null || Ad.isEmpty()) {
            return false;
        } else {
            Ad ad = Ad.get(0);
            if (ad == null) {
                return false;
            }
            InLine inLine = ad.getInLine();
            if (inLine == null) {
                return false;
            }
            Creatives creatives = inLine.getCreatives();
            if (creatives == null) {
                return false;
            }
            List<Creative> creativeList = creatives.getCreative();
            if (creativeList == null || creativeList.isEmpty()) {
                return false;
            }
            Creative creative = creativeList.get(0);
            if (creative == null) {
                return false;
            }

            List<Linear> linears = creative.getLinear();
            if (linears == null || linears.isEmpty()) {
                return false;
            }
            Linear linear = linears.get(0);
            if (linear == null) {
                return false;
            }

            MediaFiles mediaFiles = linear.getMediaFiles();
            if (mediaFiles == null) {
                return false;
            }
            List<MediaFile> mediaFileList = mediaFiles.getMediaFile();
            if (mediaFileList == null || mediaFileList.isEmpty()) {
                return false;
            }
            MediaFile mediaFile = mediaFileList.get(0);
            if (mediaFile == null) {
                return false;
            }
            return !TextUtils.isEmpty(mediaFile.getValue());
        }
    }
}
