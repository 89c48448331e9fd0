/*
 * Answers the request only from the HTTP cache when the device reports no network, and otherwise
 * passes it on unchanged.
 */
package com.we.sdk.core.http.interceptor;

import com.we.sdk.core.api.WeSdk;
import com.we.sdk.core.http.HttpRequest;
import com.we.sdk.core.http.HttpUtils;

import java.io.IOException;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class OfflineCacheInterceptor implements Interceptor {

	@Override
	public Response intercept(Chain chain) throws IOException {
		Request request = chain.request();
		Request.Builder requestBuilder = request.newBuilder();
		// Any exception from the network check is swallowed, and the request then goes out without
		// FORCE_CACHE.
		try {
			if (!HttpUtils.isNetworkAvailable(WeSdk.getDefault().getContext())) {
				HttpRequest.log("Enable force cache.");
				requestBuilder.cacheControl(CacheControl.FORCE_CACHE);
			}
		} catch (Exception e) {

		}
		return chain.proceed(requestBuilder.build());
	}
}
