package com.we.sdk.exchange;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.we.sdk.core.http.HttpRequest;
import com.we.sdk.core.http.Response;
import com.we.sdk.core.http.ResponseCallback;
import com.we.sdk.core.http.ResponseHandler;
import com.we.sdk.core.http2.OkHttpEngine;

import org.json.JSONObject;

/**
 * The exchange: one GET on {exchange host}/dsp/ad with tag_id, format (banner, interstitial,
 * native, rewarded), w and h for a banner, and bid_floor. The answer comes in the ad server's
 * envelope; its data holds the ad (price, the creative under html, vast or native, imp_track and
 * click_track), or "error" with one of ExchangeAdError's codes and "msg".
 * The host is the Java system property wesdk.exchange.host.
 */
public class DspMob {
    private static final String DEFAULT_HOST = "http://exchange.adnetwork.example";

    private static HttpRequest.Builder sClient;
    private static String sTagId;

    interface AdCallback {
        void onAd(JSONObject ad);

        void onError(ExchangeAdError error);
    }

    public static void init(Context context) {
        if (sClient == null) {
            sClient = new HttpRequest.Builder(context.getApplicationContext(), new OkHttpEngine()).createHttpClient();
        }
    }

    public static void setTagId(String tagId) {
        sTagId = tagId;
    }

    static void requestAd(String format, AdSize adSize, float bidFloor, final AdCallback callback) {
        if (sClient == null || TextUtils.isEmpty(sTagId)) {
            notifyError(callback, ExchangeAdError.ERROR_CODE_INVALID_REQUEST, "DspMob Is Not Initialized");
            return;
        }
        HttpRequest.Builder builder = sClient.setDomain(System.getProperty("wesdk.exchange.host", DEFAULT_HOST))
                .get("/dsp/ad")
                .addObjectParam("tag_id", sTagId)
                .addObjectParam("format", format)
                .addObjectParam("bid_floor", bidFloor);
        if (adSize != null) {
            builder.addObjectParam("w", adSize.width).addObjectParam("h", adSize.height);
        }
        builder.build().execute(new ResponseHandler<JSONObject>(new ResponseCallback<JSONObject>() {
            @Override
            public <R extends Response<JSONObject>> void onResponse(R response) {
                final JSONObject ad = response.data;
                if (ad == null) {
                    notifyError(callback, ExchangeAdError.ERROR_CODE_INTERNAL_ERROR, "Exchange Answer Is Empty");
                } else if (ad.has("error")) {
                    notifyError(callback, ad.optInt("error"), ad.optString("msg"));
                } else {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onAd(ad);
                        }
                    });
                }
            }

            @Override
            public void onFailure(int code, String error) {
                // OkHttpEngine reports a socket timeout as -1
                notifyError(callback, code == -1 ? ExchangeAdError.ERROR_CODE_TIMEOUT : ExchangeAdError.ERROR_CODE_NETWORK_ERROR, error);
            }
        }) {
            @Override
            public JSONObject parse(JSONObject data) {
                return data;
            }
        });
    }

    private static void notifyError(final AdCallback callback, int code, String message) {
        final ExchangeAdError error = new ExchangeAdError(code, message);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onError(error);
            }
        });
    }
}
