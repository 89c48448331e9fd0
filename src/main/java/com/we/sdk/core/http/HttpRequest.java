/*
 * Builds and dispatches one HTTP call through a pluggable HttpEngine. The Builder keeps some state
 * across calls (engine, domain, client-created flag, extra headers and params). post() or get()
 * wipes the rest for each call (path, body, headers, params, content type). build() hands the
 * builder's values to an HttpRequest, whose execute() validates, joins domain and path, merges the
 * extras into the per-call maps and then calls postBody, post or get on the engine. The expected
 * order is createHttpClient, setDomain, post or get, add headers, params or body, build, execute.
 */
package com.we.sdk.core.http;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.we.sdk.core.api.WeSdkConfiguration;
import com.we.sdk.core.api.utils.LogUtil;

import java.util.LinkedHashMap;
import java.util.Map;

public class HttpRequest {
    /**
     * Static, so one Builder's setDebug switches verbose logging for every request in the process,
     * and setCacheExpiration also reads it.
     */
    private static boolean debugEnabled;
    private static final String TAG = "wemob-http";
    protected Context context;
    protected HttpEngine engine;
    private boolean clientCreated;
    private String domain;
    private String path;
    private String contentType;
    private String body;
    private Map<String, String> headers;
    private Map<String, Object> params;
    private Map<String, String> extraHeaders;
    private Map<String, Object> extraParams;
    /**
     * Stays -1 until post() or get() runs; 0 means POST, 1 means GET.
     */
    private int method;

    /**
     * The maps are taken by reference, so execute's merge writes into the same maps the builder
     * filled. The builder's next post() or get() swaps in fresh maps, which leaves this request's
     * maps untouched.
     */
    private HttpRequest(Builder builder) {
        this.context = builder.context;
        this.engine = builder.engine;
        if (this.engine == null) {
            throw new WeSdkConfiguration.WeSdkRuntimeException("IHttpRequest is null!");
        }
        this.clientCreated = builder.clientCreated;
        this.domain = builder.domain;
        this.path = builder.path;
        this.contentType = builder.contentType;
        this.body = builder.body;
        this.headers = builder.headers;
        this.params = builder.params;
        this.extraHeaders = builder.extraHeaders;
        this.extraParams = builder.extraParams;
        this.method = builder.method;
    }

    /**
     * Logs at verbose level when debug is on, or when the platform log level for the tag already
     * allows verbose output.
     */
    public static void log(String message) {
        if (debugEnabled || Log.isLoggable(TAG, Log.VERBOSE)) {
            Log.v(TAG, message, null);
        }
    }

    /**
     * Checks run in order: client creation first, then method choice; the domain check happens in
     * buildUrl before any engine call.
     */
    public void execute(ResponseListener listener) {
        if (!this.clientCreated) {
            throw new WeSdkConfiguration.WeSdkRuntimeException("Failed to createHttpClient.");
        }

        if (this.method == -1) {
            throw new WeSdkConfiguration.WeSdkRuntimeException("You must be call post/get method!");
        }

        String url = this.buildUrl(this.domain, this.path);

        try {
            // Extra headers are merged after the per-call ones, so an extra header overwrites a
            // per-call header with the same key; params follow the same rule below.
            for (String key : this.extraHeaders.keySet()) {
                String header = this.extraHeaders.get(key);
                this.headers.put(key, header);
            }
        } catch (Exception ignored) {

        }

        try {
            for (String key : this.extraParams.keySet()) {
                Object param = this.extraParams.get(key);
                this.params.put(key, param);
            }
        } catch (Exception ignored) {

        }

        // 0: post, 1: get
        if (this.method == 0) {
            // reset() always sets the JSON content type, so in practice a non-empty body chooses
            // postBody. Without a body the params go through the plain post.
            if (!TextUtils.isEmpty(this.contentType) && !TextUtils.isEmpty(this.body)) {
                this.postBody(url, this.contentType, this.headers, this.body, new ListenerAdapter(listener));
            } else {
                this.post(url, this.headers, this.params, new ListenerAdapter(listener));
            }
        } else if (this.method == 1) {
            this.get(url, this.headers, this.params, new ListenerAdapter(listener));
        } else {
            throw new WeSdkConfiguration.WeSdkRuntimeException("Call unknown http method: " + this.method);
        }

    }

    /**
     * Plain concatenation with no separator added: domain "A" and path "/b" give "A/b", and an
     * empty or null path returns the domain alone.
     */
    private String buildUrl(String domain, String path) {
        if (TextUtils.isEmpty(domain)) {
            throw new WeSdkConfiguration.WeSdkRuntimeException("DomainUrl is null");
        }
        if (!TextUtils.isEmpty(path)) {
            domain += path;
        }
        return domain;
    }

    private void get(String url, Map<String, String> headers, Map<String, Object> params, ListenerAdapter listener) {
        this.engine.get(this.context, url, headers, params, listener);
    }

    private void post(String url, Map<String, String> headers, Map<String, Object> params, ListenerAdapter listener) {
        this.engine.post(this.context, url, headers, params, listener);
    }

    private void postBody(String url, String contentType, Map<String, String> headers, String body, ListenerAdapter listener) {
        this.engine.postBody(this.context, url, contentType, headers, body, listener);
    }

    /**
     * Bridges engine callbacks to a ResponseListener and drops the request URL the engine passes.
     */
    public static class ListenerAdapter {
        private ResponseListener listener;

        public ListenerAdapter(ResponseListener listener) {
            this.listener = listener;
        }

        public void onFailure(String requestUrl, int code, String error) {
            this.listener.onFailure(code, error);
        }

        public void onSuccess(String requestUrl, int code, Map<String, String> headers, String body) {
            this.listener.onSuccess(code, headers, body);
        }
    }

    public static class Builder {
        private boolean clientCreated;
        private String domain;
        private String path;
        private String contentType;
        private String body;
        private Map<String, String> headers;
        private Map<String, Object> params;
        private Map<String, String> extraHeaders;
        private Map<String, Object> extraParams;
        private int method;
        private Context context;
        private HttpEngine engine;

        /**
         * The extras maps are created only here, once per builder, so they carry over to every
         * request built from it. The per-call maps stay null until post() or get().
         */
        public Builder(Context context, HttpEngine engine) {
            this.extraHeaders = new LinkedHashMap<>();
            this.extraParams = new LinkedHashMap<>();
            this.method = -1;
            this.context = context;
            this.engine = engine;
        }

        /**
         * Called by post() and get(); the domain, client flag and extras are kept.
         */
        private void reset() {
            this.method = -1;
            this.path = null;
            this.contentType = "application/json; charset=UTF-8";
            this.body = null;
            this.headers = new LinkedHashMap<>();
            this.params = new LinkedHashMap<>();
        }

        public Builder createHttpClient() {
            return this.createHttpClient(false);
        }

        public Builder createHttpClient(boolean isHttps) {
            return this.createHttpClient(isHttps, null);
        }

        /**
         * On WeSdkException the error is logged and clientCreated stays false. The builder is
         * still returned, and the failure surfaces later when execute throws.
         */
        public Builder createHttpClient(boolean isHttps, @Nullable String certFileName) {
            try {
                this.engine.createHttpClient(this.context, isHttps, certFileName);
                this.clientCreated = true;
            } catch (WeSdkConfiguration.WeSdkException e) {
                LogUtil.e(TAG, "createHttpClient error: ", e);
            }
            return this;
        }

        public Builder setDebug(boolean enabled) {
            debugEnabled = enabled;
            this.engine.setDebug(enabled);
            return this;
        }

        public Builder post() {
            return this.post("");
        }

        /**
         * Must precede addHeader, addObjectParam and setBody, because reset() creates the maps and
         * clears any body set before.
         */
        public Builder post(String path) {
            this.reset();
            this.path = path;
            this.method = 0;
            return this;
        }

        public Builder setBody(String body) {
            this.body = body;
            return this;
        }

        public Builder get() {
            return this.get("");
        }

        public Builder get(String path) {
            this.reset();
            this.path = path;
            this.method = 1;
            return this;
        }

        public Builder setDomain(String domain) {
            this.domain = domain;
            return this;
        }

        public Builder addExtraHeader(String key, String value) {
            this.extraHeaders.put(key, value);
            return this;
        }

        public Builder addHeader(String headerKey, String headValue) {
            this.headers.put(headerKey, headValue);
            return this;
        }

        public Builder addObjectParam(String key, Object value) {
            this.params.put(key, value);
            return this;
        }

        public Builder setCacheEnabled(boolean enabled) {
            this.engine.setCacheEnabled(this.context, enabled);
            return this;
        }

        /**
         * Debug mode forces 30 seconds whatever the argument. Otherwise 0 becomes 900 seconds (15
         * minutes) and any other value passes through, so 120 stays 120.
         */
        public Builder setCacheExpiration(long expirationTimeSec) {
            if (debugEnabled) {
                expirationTimeSec = 30;
            }
            if (expirationTimeSec == 0) {
                expirationTimeSec = 15 * 60; // 15 * 60s
            }
            log("cacheExpirationSec: " + expirationTimeSec + "s");
            this.engine.setCacheExpiration(this.context, expirationTimeSec);
            return this;
        }

        /**
         * The HttpRequest constructor throws if the engine is null.
         */
        public HttpRequest build() {
            return new HttpRequest(this);
        }

    }
}
