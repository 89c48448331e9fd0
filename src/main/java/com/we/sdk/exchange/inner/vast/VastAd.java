/*
 * Holds the parts of a parsed VAST document that playback needs: impressions, skip offset,
 * duration, tracking events, click data and one chosen media file. create is the only way to build
 * an instance. It reads these parts from the first Ad's InLine and from the first Linear of that
 * InLine's first creative.
 */
package com.we.sdk.exchange.inner.vast;

import android.content.Context;

import com.we.sdk.exchange.inner.vast.model.Ad;
import com.we.sdk.exchange.inner.vast.model.ClickTracking;
import com.we.sdk.exchange.inner.vast.model.Creative;
import com.we.sdk.exchange.inner.vast.model.InLine;
import com.we.sdk.exchange.inner.vast.model.Linear;
import com.we.sdk.exchange.inner.vast.model.MediaFile;
import com.we.sdk.exchange.inner.vast.model.TrackingEvents;
import com.we.sdk.exchange.inner.vast.model.VAST;
import com.we.sdk.exchange.inner.vast.model.VideoClicks;

import java.util.ArrayList;
import java.util.List;

public class VastAd {
	private List<String> impressions;
	private String skipOffset;
	private String duration;
	private TrackingEvents trackingEvents;
	private VideoClicks videoClicks;
	private MediaFile mediaFile;

	public static VastAd create(Context context, VAST vast) {
		VastAd vastAd = new VastAd();
		// Get InLine, now we only support InLine
		InLine inLine = ((Ad) vast.getAd().get(0)).getInLine();

		// Set impressions
		vastAd.impressions = inLine.getImpression();
		// Get Linear, now we only support Linear
		Linear linear = (Linear) ((Creative) inLine.getCreatives().getCreative().get(0)).getLinear().get(0);

		// Set skipOffset
		vastAd.skipOffset = linear.getSkipoffset();

		// Set duration
		vastAd.duration = linear.getDuration();

		// Set tracking events
		vastAd.trackingEvents = linear.getTrackingEvents();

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
	public VideoClicks getVideoClicks() {
		return videoClicks;
	}

	public List<String> getClickTrackingUrls() {
		// Returns a new list on each call. Null videoClicks or a null tracking list give an empty
		// list, and null entries are skipped, so three entries with one null give two URLs.
		List<String> urls = new ArrayList<>();
		if (videoClicks != null) {
			List<ClickTracking> clickTracking = videoClicks.getClickTracking();
			if (clickTracking != null && !clickTracking.isEmpty()) {
				for (ClickTracking item : clickTracking) {
					if (item != null) {
						urls.add(item.getValue());
					}
				}
			}
		}
		return urls;
	}

	public MediaFile getMediaFile() {
		return mediaFile;
	}

	private VastAd() {

	}
}
