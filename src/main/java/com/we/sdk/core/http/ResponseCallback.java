/*
 * Final receiver of a handled reply: a typed Response on success, or a code and message on
 * failure.
 */
package com.we.sdk.core.http;

public interface ResponseCallback<B> {
    <R extends Response<B>> void onResponse(R response);

    void onFailure(int code, String error);
}
