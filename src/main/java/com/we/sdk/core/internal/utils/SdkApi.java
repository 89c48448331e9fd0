/*
 * Sends the SDK's network requests: config and ad-config fetches, crash reports and tracking
 * pings, all through one shared HttpRequest.Builder. init must run first, because it sets the
 * context and the builder and seeds the default API and crash hosts in SpUtil. Hosts live in
 * SpUtil under current_host, current_track and current_crash. refreshConfig stores the host, track
 * and crash lists the server sends and picks the current entries from them. The failure paths of
 * refreshConfig and reportTrack switch to another stored host and retry with the same callback.
 */
package com.we.sdk.core.internal.utils;

import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.we.sdk.core.api.WeSdk;
import com.we.sdk.core.api.utils.LogUtil;
import com.we.sdk.core.internal.adconfig.AdConfig;
import com.we.sdk.core.internal.adconfig.AdUnit;
import com.we.sdk.core.internal.adconfig.ReportConfig;
import com.we.sdk.core.http.HttpRequest;
import com.we.sdk.core.http.Response;
import com.we.sdk.core.http.ResponseCallback;
import com.we.sdk.core.http.ResponseHandler;
import com.we.sdk.core.http2.OkHttpEngine;
import com.we.sdk.core.http2.log.LogFileWriter;

import org.json.JSONArray;
import org.json.JSONObject;

public class SdkApi {
    /**
     * The JVM's http.agent property, used as the user agent whenever a WebView cannot supply one.
     */
    private static final String defaultUserAgent = System.getProperty("http.agent");
    private static Context context;
    // One builder serves every request (main and OkHttp threads): requests are built one at a time.
    private static HttpRequest.Builder client;
    /**
     * Cached by the first getUserAgent call and never recomputed, even when that first call fell
     * back to the default.
     */
    private static String userAgent;

    /**
     * Calling init again replaces the context and the builder and resets current_host and
     * current_crash to their defaults, discarding any host chosen by failover.
     */
    public static void init(Context context) {
        SdkApi.context = context;
        // The engine is optional; without its library the builder gets null.
        OkHttpEngine engine = null;
        try {
            engine = new OkHttpEngine();
        } catch (NoClassDefFoundError ignored) {
        }

        client = new HttpRequest.Builder(context, engine)
                .setDebug(false)
                .addExtraHeader("User-Agent", getUserAgent(context))
                .setCacheEnabled(true)
                .createHttpClient();
        // System properties wesdk.api.host / wesdk.report.host point the hosts elsewhere.
        SpUtil.getDefault().putString("current_host", System.getProperty("wesdk.api.host", "http://api.adnetwork.example"));
        SpUtil.getDefault().putString("current_crash", System.getProperty("wesdk.report.host", "http://report.adnetwork.example"));
        LogFileWriter.configure(context, 4194304L, 100);
    }

    /**
     * Exceptions thrown while building or sending are swallowed, so the callback may then never
     * run.
     */
    public static synchronized void fetchConfig(ResponseCallback<ReportConfig> callback) {
        try {
            String host = SpUtil.getDefault().getString("current_host");
            // The cache lifetime is the refresh_interval that refreshConfig's last successful
            // response stored in SpUtil.
            client.setDomain(host)
                    .get("/v2/ska/skc/")
                    .setCacheExpiration(SpUtil.getDefault().getLong("refresh_interval"))
                    .addObjectParam("app_id", WeSdk.getDefault().getAppId())
                    .addObjectParam("uid", SpUtil.getDefault().getString("uuid"))
                    .addObjectParam("app_ver", AppInfoUtil.getVersionCode(context))
                    .addObjectParam("sdk_ver", 3)
                    .build()
                    .execute(new ResponseHandler<ReportConfig>(callback) {
                        @Override
                        public ReportConfig parse(JSONObject jsonObject) {
                            return ReportConfig.parse(jsonObject);
                        }
                    });
        } catch (Exception ignored) {

        }
    }

    /**
     * Same query as fetchConfig but on a different path, with an Accept-Encoding header added, and
     * the reply is parsed into an AdConfig.
     */
    public static synchronized void fetchAdConfig(ResponseCallback<AdConfig> callback) {
        try {
            String host = SpUtil.getDefault().getString("current_host");
            client.setDomain(host)
                    .get("/v2/ska/medc/")
                    .setCacheExpiration(SpUtil.getDefault().getLong("refresh_interval"))
                    .addHeader("Accept-Encoding", "gzip, deflate")
                    .addObjectParam("app_id", WeSdk.getDefault().getAppId())
                    .addObjectParam("uid", SpUtil.getDefault().getString("uuid"))
                    .addObjectParam("app_ver", AppInfoUtil.getVersionCode(context))
                    .addObjectParam("sdk_ver", 3)
                    .build()
                    .execute(new ResponseHandler<AdConfig>(callback) {
                        @Override
                        public AdConfig parse(JSONObject jsonObject) {
                            return AdConfig.parse(jsonObject);
                        }
                    });
        } catch (Exception ignored) {

        }
    }

    /**
     * Like fetchAdConfig but with an extra ad_id parameter and without the Accept-Encoding header;
     * only loadAd calls it.
     */
    private static synchronized void fetchAdConfigById(final String id, ResponseCallback<AdConfig> callback) {
        try {
            String host = SpUtil.getDefault().getString("current_host");
            client.setDomain(host)
                    .get("/v2/ska/medc/")
                    .setCacheExpiration(SpUtil.getDefault().getLong("refresh_interval"))
                    .addObjectParam("app_id", WeSdk.getDefault().getAppId())
                    .addObjectParam("uid", SpUtil.getDefault().getString("uuid"))
                    .addObjectParam("app_ver", AppInfoUtil.getVersionCode(context))
                    .addObjectParam("sdk_ver", 3)
                    .addObjectParam("ad_id", id)
                    .build()
                    .execute(new ResponseHandler<AdConfig>(callback) {
                        @Override
                        public AdConfig parse(JSONObject jsonObject) {
                            return AdConfig.parse(jsonObject);
                        }
                    });
        } catch (Exception ignored) {

        }
    }

    public static void loadAd(final String id, final ResultCallback<AdUnit> callback) {
        fetchAdConfigById(id, new ResponseCallback<AdConfig>() {
            @Override
            public <R extends Response<AdConfig>> void onResponse(R responseData) {
                // A 200 reply whose body did not parse into a config is still reported as a
                // failure, with code 200.
                if (responseData.code != 200) {
                    callback.onFailure(responseData.code);
                    return;
                }
                if (responseData.data == null) {
                    callback.onFailure(responseData.code);
                    return;
                }
                callback.onSuccess(responseData.data.getUnitById(id));
            }

            @Override
            public void onFailure(int code, String message) {
                callback.onFailure(code);
            }
        });
    }

    /**
     * Fetches the report config and saves its refresh interval and its host, track and crash lists
     * in SpUtil. When the request fails with a code that is not positive, it moves current_host to
     * another stored host and fetches again.
     */
    public static void refreshConfig(final SuccessCallback callback) {
        fetchConfig(new ResponseCallback<ReportConfig>() {
            // host switches so far: at most one for each stored host
            private int switches;

            @Override
            public <R extends Response<ReportConfig>> void onResponse(R response) {
                try {
                    // Each stored value has its own try block, so a missing or malformed part
                    // skips only that value; a null response.data skips all of them and still
                    // reaches onSuccess.
                    SpUtil.getDefault().putLong("refresh_interval", response.data.getRefreshInterval());
                } catch (Exception ignored) {
                }
                try {
                    SpUtil.getDefault().putString("host_list", new JSONArray(response.data.getHosts()).toString());
                } catch (Exception ignored) {
                }
                try {
                    SpUtil.getDefault().putString("track_list", new JSONArray(response.data.getTracks()).toString());
                    // The new current track is the first listed one that differs from the current
                    // one, or the first entry when none is set. With current "a" and list
                    // ["a","b","c"] it becomes "b"; with no current track it becomes "a"; with
                    // list ["a"] and current "a" it stays "a".
                    String currentTrack = SpUtil.getDefault().getString("current_track");
                    String trackList = SpUtil.getDefault().getString("track_list");
                    JSONArray jsonArray = new JSONArray(trackList);
                    int length = jsonArray.length();
                    for (int i = 0; i < length; i++) {
                        String track = jsonArray.optString(i);
                        LogUtil.v("wemob-http", "track: " + track);
                        if (!TextUtils.isEmpty(currentTrack)) {
                            if (!track.equals(currentTrack)) {
                                SpUtil.getDefault().putString("current_track", track);
                                break;
                            }
                        } else {
                            SpUtil.getDefault().putString("current_track", track);
                            break;
                        }
                    }
                } catch (Exception ignored) {
                }
                try {
                    SpUtil.getDefault().putString("crash_list", new JSONArray(response.data.getCrashes()).toString());
                    // Same selection as for tracks, applied to the crash-report hosts.
                    String currentCrash = SpUtil.getDefault().getString("current_crash");
                    String crashList = SpUtil.getDefault().getString("crash_list");
                    JSONArray jsonArray = new JSONArray(crashList);
                    int length = jsonArray.length();
                    for (int i = 0; i < length; i++) {
                        String crash = jsonArray.optString(i);
                        LogUtil.v("wemob-http", "crash: " + crash);
                        if (!TextUtils.isEmpty(currentCrash)) {
                            if (!crash.equals(currentCrash)) {
                                SpUtil.getDefault().putString("current_crash", crash);
                                break;
                            }
                        } else {
                            SpUtil.getDefault().putString("current_crash", crash);
                            break;
                        }
                    }
                } catch (Exception ignored) {
                }
                // onSuccess runs once onResponse is reached, whichever of the stored values were
                // saved.
                if (null != callback) callback.onSuccess();
            }

            @Override
            public void onFailure(int code, String message) {
                // A positive code stops here with no host switch; only zero or negative codes lead
                // to a retry.
                if (code > 0) {
                    return;
                }
                String currentHost = SpUtil.getDefault().getString("current_host");
                String hostList = SpUtil.getDefault().getString("host_list");
                try {
                    JSONArray jsonArray = new JSONArray(hostList);
                    int length = jsonArray.length();
                    // The loop always scans from index 0, and switches lives on this callback
                    // instance, which fetchConfig(this) reuses. The count therefore carries across
                    // retries and caps them at the list length: with 3 stored hosts, failures stop
                    // after 3 switches.
                    for (int i = 0; i < length && switches < length; i++) {
                        String host = jsonArray.optString(i);
                        LogUtil.v("wemob-http", "host: " + host);
                        // Empty entries and the current host are skipped. With hosts [A, B] and
                        // current A, the request moves to B; if B then fails, it moves back to A.
                        if (!TextUtils.isEmpty(host) && !TextUtils.isEmpty(currentHost) && !host.equals(currentHost)) {
                            switches++;
                            SpUtil.getDefault().putString("current_host", host);
                            fetchConfig(this);
                            break;
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        });
    }

    public static synchronized void reportCrash(String body, final SuccessCallback callback) {
        try {
            // The crash host and the path are joined into the domain, because post() is given no
            // path of its own.
            String host = SpUtil.getDefault().getString("current_crash") + "/v2/crash/crash";
            client.setDomain(host)
                    .post()
                    .addObjectParam("app_id", WeSdk.getDefault().getAppId())
                    .addObjectParam("uid", SpUtil.getDefault().getString("uuid"))
                    .addObjectParam("app_ver", AppInfoUtil.getVersionCode(context))
                    .addObjectParam("sdk_ver", 3)
                    .setBody(body)
                    .build()
                    .execute(new ResponseHandler<Void>(new ResponseCallback<Void>() {
                        @Override
                        public <R extends Response<Void>> void onResponse(R response) {
                            if (null != callback) callback.onSuccess();
                        }

                        @Override
                        public void onFailure(int code, String message) {

                        }
                    }) {
                        @Override
                        public Void parse(JSONObject jsonObject) {
                            return null;
                        }
                    });
        } catch (Exception ignored) {

        }
    }

    /**
     * Sends a GET to the whole URL passed as domain, with no query parameters added; the reply
     * body is not parsed into any value.
     */
    public static synchronized void postWithCallback(String domain, ResponseCallback<Void> callback) {
        try {
            client.setDomain(domain)
                    .get()
                    .build()
                    .execute(new ResponseHandler<Void>(callback) {
                        @Override
                        public Void parse(JSONObject jsonObject) {
                            return null;
                        }
                    });
        } catch (Exception ignored) {

        }
    }

    public static void reportTrack(final String suffix) {
        // suffix is appended as is, with no separator added between it and the track host.
        String current_track = SpUtil.getDefault().getString("current_track");
        postWithCallback(current_track + suffix, new ResponseCallback<Void>() {
            // host switches so far: at most one for each stored track host
            private int switches;

            @Override
            public <R extends Response<Void>> void onResponse(R response) {

            }

            @Override
            public void onFailure(int code, String message) {
                // Same failover rule as refreshConfig: a positive code stops. Otherwise the first
                // stored track that differs from current_track is made current, and the same
                // callback retries once for each entry of track_list at most.
                if (code > 0) {
                    return;
                }
                String currentTrack = SpUtil.getDefault().getString("current_track");
                String trackList = SpUtil.getDefault().getString("track_list");
                try {
                    JSONArray jsonArray = new JSONArray(trackList);
                    int length = jsonArray.length();
                    for (int i = 0; i < length && switches < length; i++) {
                        String track = jsonArray.optString(i);
                        LogUtil.v("wemob-http", "track: " + track);
                        if (!TextUtils.isEmpty(track) && !TextUtils.isEmpty(currentTrack) && !track.equals(currentTrack)) {
                            switches++;
                            SpUtil.getDefault().putString("current_track", track);
                            postWithCallback(track + suffix, this);
                            break;
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        });
    }

    public static String getUserAgent(final Context context) {
        if (userAgent == null) {
            try {
                // From JELLY_BEAN_MR1 on, the static WebSettings call returns the agent without
                // creating a WebView.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    userAgent = WebSettings.getDefaultUserAgent(context);
                } else {
                    // If this is being called from the main thread then we can construct a
                    // new WebView object. If not, we cannot -- the WebView must be created
                    // on the main thread.
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        WebView webView = new WebView(context);
                        userAgent = webView.getSettings().getUserAgentString();
                    } else {
                        userAgent = defaultUserAgent;
                    }
                }
            } catch (Exception e) {
                // Errors are caught as well as exceptions, so a failing WebView setup falls back
                // to http.agent.
                userAgent = defaultUserAgent;
            } catch (Error e) {
                userAgent = defaultUserAgent;
            }
        }

        return userAgent;
    }

    /**
     * Result of loadAd: onFailure gets either the response code or the code passed up by the
     * request layer's failure callback.
     */
    public interface ResultCallback<R> {

        void onSuccess(R result);

        void onFailure(int code);
    }

    public interface SuccessCallback {
        void onSuccess();
    }
}
