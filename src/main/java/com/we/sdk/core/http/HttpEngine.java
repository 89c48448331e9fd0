/*
 * Declares the transport contract that HttpRequest delegates to. A client is created once, with
 * optional HTTPS and certificate file, and then GET, form-style POST and raw-body POST calls
 * report back through a ListenerAdapter.
 */
package com.we.sdk.core.http;

import android.content.Context;

import com.we.sdk.core.api.WeSdkConfiguration;

import java.util.Map;

public interface HttpEngine {
    void setCacheExpiration(Context context, long expirationTimeSec);

    void postBody(Context context, String requestUrl, String contentType, Map<String, String> headers,
                  String body, HttpRequest.ListenerAdapter listener);

    void get(Context context, String requestUrl, Map<String, String> headers,
             Map<String, Object> params, HttpRequest.ListenerAdapter listener);

    void setCacheEnabled(Context context, boolean enabled);

    /**
     * HttpRequest.Builder catches this checked exception and leaves its client flag false, so
     * later execute calls fail.
     */
    void createHttpClient(Context context, boolean isHttps, String certFileName) throws WeSdkConfiguration.WeSdkException;

    void setDebug(boolean debug);

    void post(Context context, String requestUrl, Map<String, String> headers,
              Map<String, Object> params, HttpRequest.ListenerAdapter listener);

}
