/*
 * Unpacks gzip-encoded response bodies after the rest of the chain has run: intercept forwards the
 * request untouched and hands the result to decompressGzip, which streams the body through a
 * GzipSource.
 */
package com.we.sdk.core.http.interceptor;

import java.io.IOException;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.internal.http.RealResponseBody;

import okio.GzipSource;
import okio.Okio;

public class GzipInterceptor implements Interceptor {

	private Response decompressGzip(Response response) {

		if (response.body() == null) {
			return response;
		}

		String encoding = response.headers().get("Content-Encoding");
		MediaType contentType = response.body().contentType();

		// The match is exact and case-sensitive, so a value such as "GZIP" or "gzip, br" leaves
		// the response as it came.
		if (encoding != null && "gzip".equals(encoding)) {
			GzipSource responseBody = new GzipSource(response.body().source());
			Headers strippedHeaders = response.headers().newBuilder()
					.removeAll("Content-Encoding").removeAll("Content-Length").build();
			// Length becomes -1 because the inflated size is unknown until read, and both headers
			// are dropped since they no longer describe the new body.
			return response.newBuilder().headers(strippedHeaders)
					.body(new RealResponseBody(contentType == null ? null : contentType.toString(), -1L, Okio.buffer(responseBody))).build();
		} else {
			return response;
		}
	}

	@Override
	public Response intercept(Chain chain) throws IOException {

		Response response = chain.proceed(chain.request());
		return decompressGzip(response);
	}
}
