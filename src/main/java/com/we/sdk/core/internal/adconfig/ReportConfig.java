/*
 * Parses reporting settings into three string lists, from "host_list", "track_list" and
 * "crash_list", plus a refresh interval. Empty entries are dropped. A null object gives empty
 * lists and an interval of 0, not the 900 default.
 */
package com.we.sdk.core.internal.adconfig;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReportConfig {

    private List<String> hosts = new ArrayList<>();
    private List<String> tracks = new ArrayList<>();
    private List<String> crashes = new ArrayList<>();
    private long refreshInterval;

    private ReportConfig() {}

    public static ReportConfig parse(JSONObject json) {
        ReportConfig config = new ReportConfig();
        if (json != null) {
            JSONArray hostsArray = json.optJSONArray("host_list");
            if (hostsArray != null) {
                int len = hostsArray.length();
                for (int i = 0; i < len; i++) {
                    // optString gives an empty string for an absent entry and TextUtils.isEmpty
                    // filters those out, so only non-empty entries are kept, in array order.
                    String host = hostsArray.optString(i);
                    if (!TextUtils.isEmpty(host)) {
                        config.hosts.add(host);
                    }
                }
            }

            JSONArray tracksArray = json.optJSONArray("track_list");
            if (tracksArray != null) {
                int len = tracksArray.length();
                for (int i = 0; i < len; i++) {
                    String track = tracksArray.optString(i);
                    if (!TextUtils.isEmpty(track)) {
                        config.tracks.add(track);
                    }
                }
            }

            JSONArray crashesArray = json.optJSONArray("crash_list");
            if (crashesArray != null) {
                int len = crashesArray.length();
                for (int i = 0; i < len; i++) {
                    String crash = crashesArray.optString(i);
                    if (!TextUtils.isEmpty(crash)) {
                        config.crashes.add(crash);
                    }
                }
            }

            // Defaults to 15 * 60 = 900 when the key is absent; unlike AdUnit's timeouts, the
            // value is stored as given, with no multiplication by 1000.
            config.refreshInterval = json.optLong("refresh_interval", 15 * 60);
        }
        return config;
    }

    /**
     * Returns the list this config holds, so changes one caller makes are seen by later callers.
     */
    public List<String> getHosts() {
        return hosts;
    }

    public List<String> getTracks() {
        return tracks;
    }

    public List<String> getCrashes() {
        return crashes;
    }

    public long getRefreshInterval() {
        return refreshInterval;
    }

    @Override
    public String toString() {
        return "host_list is " + hosts
                + ", track_list is " + tracks
                + ", crash_list is " + crashes
                + ", refresh_interval is " + refreshInterval;
    }
}
