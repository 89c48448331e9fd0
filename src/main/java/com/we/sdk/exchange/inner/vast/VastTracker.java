/*
 * Fires tracking URLs: each one is requested through UrlRequester with its other two arguments
 * null.
 */
package com.we.sdk.exchange.inner.vast;

import android.content.Context;

import com.we.sdk.exchange.net.UrlRequester;

import java.util.List;

public class VastTracker {
	public static void fireTrackingUrl(Context context, String url) {
		UrlRequester.request(url, null, null);
	}

	public static void fireTrackingUrls(Context context, List<String> urls) {
		for (String url : urls) {
			fireTrackingUrl(context, url);
		}
	}
}
