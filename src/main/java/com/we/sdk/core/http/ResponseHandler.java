/*
 * Turns a raw ResponseListener reply into a typed Response for a ResponseCallback. The body is
 * read as JSON, and its "data" string is decrypted with PBAESUtil and handed to the subclass parse
 * method. The final code then decides between onResponse and onFailure.
 */
package com.we.sdk.core.http;

import android.os.Looper;

import com.we.sdk.core.internal.utils.PBAESUtil;

import java.util.Map;

import org.json.JSONObject;

public abstract class ResponseHandler<B> implements ResponseListener {
    private ResponseCallback<B> callback;

    public ResponseHandler(ResponseCallback<B> callback) {
        this.callback = callback;
    }

    private boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    @Override
    public final void onSuccess(int statusCode, Map<String, String> headers, String bodyContent) {
        Response<B> response = new Response<>();
        response.code = statusCode;
        response.headers = headers;
        String errMsg = null;
        try {
            JSONObject object = new JSONObject(bodyContent);
            response.code = object.optInt("code", response.code);
            response.version = object.optInt("v");
            try {
                String encrypted = (String) JsonUtils.getOptValue(object, "data");

                long time = System.currentTimeMillis();
                String decrypted = PBAESUtil.decrypt(encrypted);
                HttpRequest.log("decrypt cost: " + (System.currentTimeMillis() - time) + "ms");
                response.data = this.parse(new JSONObject(decrypted));

            } catch (Exception ignored) {

            }
        } catch (Exception e) {
            errMsg = e.getMessage();
        } finally {
            // Integer division keeps only codes 200 to 299 as success.
            if (response.code / 100 != 2) {
                this.onFailure(response.code, errMsg);
            } else {
                HttpRequest.log("Success to fetch data in " + (this.isMainThread() ? "main" : "background") + " thread: " + response.data);
                this.callback.onResponse(response);
            }

        }

    }

    @Override
    public final void onFailure(int statusCode, String error) {
        HttpRequest.log("Failed to fetch response data[" + statusCode + "]: " + error);
        this.callback.onFailure(statusCode, error);
    }

    public abstract B parse(JSONObject data);
}
