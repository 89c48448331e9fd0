/*
 * Logs each request and its response line through HttpRequest.log; the body is left unread for
 * the response's own reader.
 */
package com.we.sdk.core.http.interceptor;

import com.we.sdk.core.http.HttpRequest;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class LoggingInterceptor implements Interceptor {

	public enum LogLevel {
		ALL
	}

	/**
	 * Any value other than ALL, including null when setLevel was never called, passes requests
	 * through unlogged.
	 */
	private LogLevel level;

	private LoggingInterceptor(LoggingBuilder builder) {
		this.level = builder.level;
	}

	@Override
	public Response intercept(Chain chain) throws IOException {
		Request request = chain.request();
		if (level != LogLevel.ALL) {
			return chain.proceed(request);
		}
		HttpRequest.log("--> " + request.method() + " " + request.url() + "\n" + request.headers());
		// The elapsed time covers proceed, which is the rest of the chain until the response
		// returns.
		long start = System.currentTimeMillis();
		Response response = chain.proceed(request);
		// Only the status, URL, time and headers are logged; the body is never read here, so the
		// caller still gets it intact.
		HttpRequest.log("<-- " + response.code() + " " + request.url() + " ("
				+ (System.currentTimeMillis() - start) + "ms)\n" + response.headers());
		return response;
	}

	public static class LoggingBuilder {
		private LogLevel level;

		public LoggingBuilder setLevel(LogLevel level) {
			this.level = level;
			return this;
		}

		public LoggingInterceptor build() {
			return new LoggingInterceptor(this);
		}
	}
}
