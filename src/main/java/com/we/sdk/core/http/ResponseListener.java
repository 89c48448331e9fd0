/*
 * Raw callback that an engine reaches through ListenerAdapter, with the status, headers and
 * unparsed body, or with a status and error text.
 */
package com.we.sdk.core.http;

import java.util.Map;

public interface ResponseListener {
    void onSuccess(int statusCode, Map<String, String> headers, String bodyContent);

    void onFailure(int statusCode, String error);
}
