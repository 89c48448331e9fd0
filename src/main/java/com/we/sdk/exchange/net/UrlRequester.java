/*
 * Sends GET requests for the exchange and its tracking pixels. The headers parameter keeps the
 * form VastTracker calls; no caller passes any. Without a callback the response is dropped. A URL
 * that OkHttp cannot parse (such as an empty tracking URL) is skipped.
 */
package com.we.sdk.exchange.net;

import com.we.sdk.core.api.utils.LogUtil;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class UrlRequester {
    private static final OkHttpClient client = new OkHttpClient();
    private static final Callback IGNORE = new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            LogUtil.d("UrlRequester", "request failed: " + e.getMessage());
        }

        @Override
        public void onResponse(Call call, Response response) {
            response.close();
        }
    };

    public static void request(String url, Map<String, String> headers, Callback callback) {
        Request.Builder builder;
        try {
            builder = new Request.Builder().url(url);
        } catch (Exception e) {
            LogUtil.d("UrlRequester", "invalid url: " + url);
            return;
        }
        client.newCall(builder.build()).enqueue(callback != null ? callback : IGNORE);
    }
}
