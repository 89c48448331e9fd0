/*
 * Turns the SDK's header and parameter maps into OkHttp request parts and OkHttp's response headers
 * back into a map.
 */
package com.we.sdk.core.http2;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.Request;

final class RequestHelper {

	static Request.Builder addHeaders(Request.Builder builder, Map<String, String> headers) {
		if (headers != null) {
			for (Map.Entry<String, String> entry : headers.entrySet()) {
				// Entries with a null key or value are skipped; header() replaces any earlier
				// value of the same name.
				if (entry.getKey() != null && entry.getValue() != null) {
					builder.header(entry.getKey(), entry.getValue());
				}
			}
		}
		return builder;
	}

	static FormBody.Builder buildFormBody(Map<String, Object> params) {
		FormBody.Builder builder = new FormBody.Builder();
		if (params != null) {
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				if (entry.getKey() != null && entry.getValue() != null) {
					// Values are sent as their toString, e.g. Integer 3 becomes "3"; null entries
					// are dropped.
					builder.add(entry.getKey(), entry.getValue().toString());
				}
			}
		}
		return builder;
	}

	static Map<String, String> parseHeaders(Headers headers) {
		// LinkedHashMap keeps header order; a repeated name keeps only its last value, since put
		// overwrites.
		Map<String, String> result = new LinkedHashMap<>();
		for (int i = 0; i < headers.size(); i++) {
			result.put(headers.name(i), headers.value(i));
		}
		return result;
	}
}
