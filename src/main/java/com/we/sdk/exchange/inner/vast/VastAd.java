/*
 * Holds the parts of a parsed VAST document that playback needs: impressions, skip offset,
 * description, companions, click data and one chosen media file. create is the only way to build
 * an instance. It reads these parts from the first Ad's InLine and from the first Linear of that
 * InLine's first creative.
 */
package com.we.sdk.exchange.inner.vast;

import android.content.Context;

import com.we.sdk.core.internal.creative.vast.model.VastCompanions;
import com.we.sdk.core.internal.creative.vast.model.VastInline;
import com.we.sdk.core.internal.creative.vast.model.VastLinear;
import com.we.sdk.core.internal.creative.vast.model.VastMediaFile;
import com.we.sdk.core.internal.creative.vast.model.VastTrackingUrl;
import com.we.sdk.core.internal.creative.vast.model.VastVideoClicks;
import com.we.sdk.exchange.inner.vast.model.VAST;

import java.util.ArrayList;
import java.util.List;

public class VastAd {
	private List<String> impressions;
	private String skipOffset;
	private String description;
	private VastCompanions companions;
	private VastVideoClicks videoClicks;
	private VastMediaFile mediaFile;

	public static VastAd create(Context context, VAST vast) {
		VastAd vastAd = new VastAd();
		// Get InLine, now we only support InLine
		VastInline inLine = vast.getAd().get(0).getInLine();

		// Set impressions
		vastAd.impressions = inLine.getImpressions();
		// Get Linear, now we only support Linear
		VastLinear linear = inLine.getCreativeList().getCreatives().get(0).getLinears().get(0);

		// Set skipOffset
		vastAd.skipOffset = linear.getSkipOffset();

		// Set description
		vastAd.description = linear.getDescription();

		// Set companions
		vastAd.companions = linear.getCompanions();

		// Set videoClicks
		vastAd.videoClicks = linear.getVideoClicks();

		// Set the best media file
		vastAd.mediaFile = linear.getMediaFiles().getBestMediaFile(context);
		return vastAd;
	}

	/**
	 * Call the url in the impressions list when the ad shows
	 */
	public List<String> getImpressions() {
		return impressions;
	}

	/**
	 * Call the url in the clicktracking list on click
	 * Call the url in the clickthrough for clickthrough page
	 */
	public VastVideoClicks getVideoClicks() {
		return videoClicks;
	}

	public List<String> getClickTrackingUrls() {
		// Returns a new list on each call. Null videoClicks or a null tracking list give an empty
		// list, and null entries are skipped, so three entries with one null give two URLs.
		List<String> urls = new ArrayList<>();
		if (videoClicks != null) {
			List<VastTrackingUrl> clickTracking = videoClicks.getClickTrackings();
			if (clickTracking != null && !clickTracking.isEmpty()) {
				for (VastTrackingUrl item : clickTracking) {
					if (item != null) {
						urls.add(item.getText());
					}
				}
			}
		}
		return urls;
	}

	public VastMediaFile getMediaFile() {
		return mediaFile;
	}

	private VastAd() {

	}
}
