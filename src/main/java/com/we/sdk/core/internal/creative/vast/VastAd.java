/*
 * Holds the parts of a parsed VAST document that the player needs: impression URLs, video
 * clicks, click tracking and the chosen media file. fromDocument is the only way to create one, and
 * VastActivity reads it through the getters.
 */
package com.we.sdk.core.internal.creative.vast;

import android.content.Context;

import com.we.sdk.core.internal.creative.vast.model.VastCompanions;
import com.we.sdk.core.internal.creative.vast.model.VastDocument;
import com.we.sdk.core.internal.creative.vast.model.VastInline;
import com.we.sdk.core.internal.creative.vast.model.VastLinear;
import com.we.sdk.core.internal.creative.vast.model.VastMediaFile;
import com.we.sdk.core.internal.creative.vast.model.VastTrackingUrl;
import com.we.sdk.core.internal.creative.vast.model.VastVideoClicks;

import java.util.ArrayList;
import java.util.List;

public class VastAd {
    private List<String> impressionUrls;
    private String skipOffset;
    private String description;
    private VastCompanions companions;
    private VastVideoClicks videoClicks;
    private VastMediaFile mediaFile;

    private VastAd() {

    }

    /**
     * Reads only the first ad entry, the first creative of its inline block and that creative's
     * first linear. get(0) on an empty list throws, so the document must hold at least one of
     * each. The media file comes from getBestMediaFile with the given context.
     */
    public static VastAd fromDocument(Context context, VastDocument document) {
        VastAd ad = new VastAd();

        VastInline inLine = document.getAds().get(0).getInLine();
        ad.impressionUrls = inLine.getImpressions();
        VastLinear linear = inLine.getCreativeList().getCreatives().get(0).getLinears().get(0);
        ad.skipOffset = linear.getSkipOffset();
        ad.description = linear.getDescription();
        ad.companions = linear.getCompanions();
        ad.videoClicks = linear.getVideoClicks();
        ad.mediaFile = linear.getMediaFiles().getBestMediaFile(context);
        return ad;
    }

    public List<String> getImpressionUrls() {
        return impressionUrls;
    }

    public VastVideoClicks getVideoClicks() {
        return videoClicks;
    }

    /**
     * Builds a new list on each call from the click tracking entries, skipping null entries. With
     * no video clicks, or none listed, it returns an empty list rather than null.
     */
    public List<String> getClickTrackingUrls() {
        List<String> trackingUrls = new ArrayList<>();
        if (videoClicks != null) {
            List<VastTrackingUrl> trackingUrlList = videoClicks.getClickTrackings();
            if (trackingUrlList != null && !trackingUrlList.isEmpty()) {
                for (VastTrackingUrl url : trackingUrlList) {
                    if (url != null) {
                        trackingUrls.add(url.getText());
                    }
                }
            }
        }
        return trackingUrls;
    }

    public VastMediaFile getMediaFile() {
        return mediaFile;
    }
}
