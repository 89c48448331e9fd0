/*
 * Runs the SDK's GET and POST calls on one OkHttpClient built from a static builder shared by
 * every instance. The static initializer installs logging, gzip, offline-cache and retry
 * interceptors plus timeouts. setCacheEnabled and the TLS setup in createHttpClient then mutate
 * that same builder, and createHttpClient builds client last, so cache and TLS settings reach only
 * clients built after them. get, post and postBody each build a Request and enqueue it with a
 * ResponseCallback, which turns the outcome into onSuccess or onFailure on the caller's listener.
 */
package com.we.sdk.core.http2;

import android.content.Context;
import android.text.TextUtils;

import com.we.sdk.core.api.WeSdkConfiguration;
import com.we.sdk.core.http.HttpEngine;
import com.we.sdk.core.http.HttpRequest;
import com.we.sdk.core.http.HttpUtils;
import com.we.sdk.core.http.interceptor.GzipInterceptor;
import com.we.sdk.core.http.interceptor.LoggingInterceptor;
import com.we.sdk.core.http.interceptor.OfflineCacheInterceptor;
import com.we.sdk.core.http.interceptor.RetryInterceptor;
import com.we.sdk.core.internal.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.tls.OkHostnameVerifier;

/**
 * 封装okhttp网络请求引擎
 */

public class OkHttpEngine implements HttpEngine {

	private static boolean debug;
	/**
	 * Cache max-age in seconds applied to GET requests; it stays 0 until a positive value is set,
	 * and 0 means no Cache-Control is added.
	 */
	private long maxAge;
	private static OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
	/**
	 * Null until createHttpClient runs; every request goes through it, so that call must come
	 * first, and a later call replaces the client.
	 */
	private static OkHttpClient client;

	static {

		// Application interceptors run in the order added: logging sees the request first and the
		// response last, gzip decoding applies to whatever retry returns, and the offline check
		// runs once per call, not once per retry.
		LoggingInterceptor logging = new LoggingInterceptor.LoggingBuilder().setLevel(LoggingInterceptor.LogLevel.ALL).build();

		// 120 seconds becomes 120000 ms, so a track request that keeps failing waits 3 × 120 s =
		// 360 s across its three retries.
		RetryInterceptor retryInterceptor = new RetryInterceptor.Builder()
				.setMaxRetries(3)
				.setRetryInterval(120, TimeUnit.SECONDS)
				.build();

		clientBuilder.addInterceptor(logging)
				.addInterceptor(new GzipInterceptor())
				.addInterceptor(new OfflineCacheInterceptor())
				.addInterceptor(retryInterceptor)
				.connectTimeout(30, TimeUnit.SECONDS)
				.writeTimeout(60, TimeUnit.SECONDS)
				.readTimeout(60, TimeUnit.SECONDS);
	}

	/**
	 * Keeps the platform's CA checks but routes them through a wrapper that logs each call before
	 * delegating. It also sets a logging hostname verifier that defers to OkHostnameVerifier, and
	 * any setup error becomes a WeSdkException carrying the cause's text.
	 */
	private static void trustSystemCertificates() throws WeSdkConfiguration.WeSdkException {
		try {
			// Server certificates are checked against the platform's trusted CAs
			TrustManagerFactory systemTmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			systemTmf.init((KeyStore) null);
			final X509TrustManager systemTrustManager = (X509TrustManager) systemTmf.getTrustManagers()[0];
			TrustManager[] managers = new TrustManager[] {
			new X509TrustManager() {
				public void checkClientTrusted(X509Certificate[] certificates, String authType)
						throws CertificateException {
					HttpRequest.log("checkClientTrusted: authType=" + authType);
					systemTrustManager.checkClientTrusted(certificates, authType);
				}

				public void checkServerTrusted(X509Certificate[] certificates, String authType)
						throws CertificateException {
					HttpRequest.log("checkServerTrusted: authType=" + authType);
					systemTrustManager.checkServerTrusted(certificates, authType);
				}

				public X509Certificate[] getAcceptedIssuers() {
					return systemTrustManager.getAcceptedIssuers();
				}
			}};
			SSLContext sslContext = SSLContext.getInstance("SSL");
			sslContext.init(null, managers, new SecureRandom());
			SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

			clientBuilder.sslSocketFactory(sslSocketFactory);
			clientBuilder.hostnameVerifier(new HostnameVerifier() {
				public boolean verify(String hostname, SSLSession session) {
					HttpRequest.log("hostname: " + hostname + ", session: " + session);
					return OkHostnameVerifier.INSTANCE.verify(hostname, session);
				}
			});
		} catch (Exception e) {
			throw new WeSdkConfiguration.WeSdkException(e.toString());
		}
	}

	/**
	 * Replaces trust with a single X.509 certificate read from the app's assets. The keystore
	 * starts empty and holds only that certificate under alias "0", so servers must chain to it
	 * rather than to the system CAs.
	 */
	private static void trustCertificateFromAsset(Context context, String certFileName)
			throws WeSdkConfiguration.WeSdkException {
		try {
			KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
			keyStore.load(null);
			CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
			InputStream certInput = context.getAssets().open(certFileName);
			keyStore.setCertificateEntry(Integer.toString(0), certificateFactory.generateCertificate(certInput));

			SSLContext ctx = SSLContext.getInstance("SSL");
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(keyStore);
			ctx.init(null, tmf.getTrustManagers(), new SecureRandom());

			SSLSocketFactory sslSocketFactory = ctx.getSocketFactory();

			clientBuilder.sslSocketFactory(sslSocketFactory);
			clientBuilder.hostnameVerifier(new HostnameVerifier() {
				public boolean verify(String hostname, SSLSession session) {
					HttpRequest.log("hostname: " + hostname + ", session: " + session);
					return OkHostnameVerifier.INSTANCE.verify(hostname, session);
				}
			});
		} catch (Exception e) {
			throw new WeSdkConfiguration.WeSdkException(e.toString());
		}
	}

	private void enqueue(Request request, Callback callback) {
		client.newCall(request).enqueue(callback);
	}

	@Override
	public void createHttpClient(Context context, boolean isHttps, String certFileName)
			throws WeSdkConfiguration.WeSdkException {
		HttpRequest.log("context: " + context + ", isHttps: " + isHttps +
				", certFileName: " + certFileName);
		// Plain HTTP keeps the builder's default TLS settings; a null or empty certFileName
		// selects the system CAs, and any other name selects the asset certificate.
		if (isHttps) {
			if (TextUtils.isEmpty(certFileName)) {
				trustSystemCertificates();
			} else {
				trustCertificateFromAsset(context, certFileName);
			}
		}
		// Builds from the shared builder, so cache settings made earlier by any instance are
		// included.
		client = clientBuilder.build();
	}

	@Override
	public void setDebug(boolean isDebug) {
		debug = isDebug;
	}

	@Override
	public void setCacheEnabled(Context context, boolean isCacheEnabled) {
		// Passing false does nothing, so a cache set earlier stays on the builder.
		if (isCacheEnabled) {
			File cacheFile = FileUtils.getCacheFile(context, "wemob-cache");
			HttpRequest.log("cacheFile: " + cacheFile);
			// The cache is 4 MiB on low-memory devices and 10 MiB otherwise, and the log shows 4M
			// or 10M.
			long maxCacheSize = FileUtils.isLowMemoryDevice() ? 4 * 1024 * 1024 : 10 * 1024 * 1024;
			HttpRequest.log("maxCacheSize: " + maxCacheSize / (1024 * 1024) + "M");
			Cache cache = new Cache(cacheFile, maxCacheSize);
			clientBuilder.cache(cache);
		}
	}

	@Override
	public void setCacheExpiration(Context context, long maxAge) {
		// Zero or negative values are ignored and keep the previous setting.
		if (maxAge > 0) {
			this.maxAge = maxAge;
		}
	}

	@Override
	public void get(Context context, String url, Map<String, String> headers,
	                Map<String, Object> params, HttpRequest.ListenerAdapter listenerAdapter) {

		Request.Builder requestBuilder = new Request.Builder();

		// params must not be null; when it has entries, HttpUtils.appendQuery adds them to the
		// URL.
		if (params.size() != 0) {
			requestBuilder.url(HttpUtils.appendQuery(url, params));
		} else {
			requestBuilder.url(url);
		}
		requestBuilder = RequestHelper.addHeaders(requestBuilder, headers);
		// For example, maxAge 3600 sends max-age=3600, accepting a cached response up to an hour
		// old; the value is cast to int.
		if (maxAge > 0) {
			CacheControl cacheControl = new CacheControl.Builder()
					.maxAge((int) maxAge, TimeUnit.SECONDS)
					.build();
			requestBuilder.cacheControl(cacheControl);
		}

		Request request = requestBuilder.build();
		enqueue(request, new ResponseCallback(listenerAdapter));
	}

	@Override
	public void postBody(Context context, String url, String mediaType, Map<String, String> headers,
	                     String contentBody, HttpRequest.ListenerAdapter listenerAdapter) {
		// An unparsable mediaType yields null, and the body is then sent as UTF-8 with no
		// Content-Type.
		MediaType jsonType = MediaType.parse(mediaType);
		RequestBody body = RequestBody.create(jsonType, contentBody);
		Request request = RequestHelper.addHeaders(new Request.Builder(), headers)
				.url(url)
				.post(body)
				.build();
		enqueue(request, new ResponseCallback(listenerAdapter));
	}

	@Override
	public void post(Context context, String url, Map<String, String> headers,
	                 Map<String, Object> params, HttpRequest.ListenerAdapter listenerAdapter) {
		FormBody.Builder bodyBuilder = RequestHelper.buildFormBody(params);
		RequestBody body = bodyBuilder.build();
		Request request = RequestHelper.addHeaders(new Request.Builder()
				.url(url)
				.post(body), headers)
				.build();
		enqueue(request, new ResponseCallback(listenerAdapter));
	}

	/**
	 * Bridges OkHttp's async callbacks to the listener; with a null listener the outcome is
	 * dropped.
	 */
	class ResponseCallback implements Callback {

		private HttpRequest.ListenerAdapter listenerAdapter;

		ResponseCallback(HttpRequest.ListenerAdapter listenerAdapter) {
			this.listenerAdapter = listenerAdapter;
		}

		public void onResponse(Call call, Response response) throws IOException {

			if (this.listenerAdapter != null) {
				String url = call.request().url().toString();
				int statusCode = response.code();
				// Status codes outside 200–299 that are not redirects are reported through
				// onFailure with the status code after the response is closed; for example, 404
				// gives "Unexpected code: 404".
				if (!response.isSuccessful() && !response.isRedirect()) {
					response.close();
					listenerAdapter.onFailure(url, statusCode, "Unexpected\u00a0code:\u00a0" + statusCode);
				} else {
					Headers headers = response.headers();
					// string() reads the whole body into memory and closes it, so the response
					// needs no further close.
					String body = response.body().string();
					listenerAdapter.onSuccess(url, statusCode, RequestHelper.parseHeaders(headers), body);
				}
			}
		}

		@Override
		public void onFailure(Call call, IOException e) {

			if (this.listenerAdapter != null) {
				String url = call.request().url().toString();
				// Network failures map to negative codes that cannot clash with HTTP statuses:
				// timeout -1, failed connect -2, unknown host -3, and any other IOException -4,
				// including the InterruptedIOException from an interrupted retry sleep.
				if (e instanceof SocketTimeoutException) {
					listenerAdapter.onFailure(url, -1, e.toString());
				} else if (e instanceof ConnectException) {
					listenerAdapter.onFailure(url, -2, e.toString());
				} else if (e instanceof UnknownHostException) {
					listenerAdapter.onFailure(url, -3, e.toString());
				} else {
					listenerAdapter.onFailure(url, -4, e.toString());
				}
			}
		}
	}
}
