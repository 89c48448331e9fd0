/*
 * Builds a list of ad units from the "ad_config" array of a JSON response and looks units up by
 * their ad id. parse expects a non-null object, and a response without the array gives an empty
 * config.
 */
package com.we.sdk.core.internal.adconfig;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdConfig {

    private List<AdUnit> units = new ArrayList<>();

    private AdConfig() {}

    public static AdConfig parse(JSONObject json) {
        AdConfig config = new AdConfig();
        JSONArray jsonArray = json.optJSONArray("ad_config");
        if (jsonArray != null) {
            int len = jsonArray.length();
            for (int i = 0; i < len; i++) {
                // Entries that are not JSON objects are skipped rather than parsed.
                JSONObject obj = jsonArray.optJSONObject(i);
                if (obj != null) {
                    AdUnit unit = AdUnit.parse(obj);
                    config.units.add(unit);
                }
            }
        }
        return config;
    }

    /**
     * Returns the first unit whose ad id matches, in array order, or null for an empty id or when
     * nothing matches.
     */
    public AdUnit getUnitById(String id) {
        if (!TextUtils.isEmpty(id)) {
            for (AdUnit unit : units) {
                if (unit != null && id.equals(unit.getAdId())) {
                    return unit;
                }
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return "ad_config is "+ units;
    }
}
