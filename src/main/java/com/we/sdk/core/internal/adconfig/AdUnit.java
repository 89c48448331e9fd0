/*
 * Turns one "ad_config" entry into an ad unit: its "ad_property" block supplies the id, type,
 * mediation settings, timeouts and cache settings, and its "line_items" array supplies the
 * candidate line items. While parsing, each line item is stamped with the unit's timeouts, id,
 * name and type, and takes the unit's cache settings when it has none of its own. Callers then ask
 * the unit how many line items to load at once and get the available line items in load order.
 */
package com.we.sdk.core.internal.adconfig;

import com.we.sdk.core.api.utils.LogUtil;
import com.we.sdk.core.internal.display.rule.DefaultShowRule;
import com.we.sdk.core.internal.display.rule.ShowRule;
import com.we.sdk.core.internal.display.setting.DefaultShowSetting;
import com.we.sdk.core.internal.display.setting.ShowSetting;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdUnit {

    private String name = "";
    private String adId = "";
    private AdType adType;
    private LoadConfig mediation;
    private ShowSetting nativeCache;
    private ShowRule bannerCache;
    private List<LineItem> lineItems = new ArrayList<>();
    private boolean enabled = true;

    private int requestTimeout;
    private int cacheTimeout;
    private int requestFreezeTime;

    private AdUnit() {}

    public static AdUnit parse(JSONObject json) {
        AdUnit unit = new AdUnit();
        // When "ad_property" is absent, name and adId stay empty, adType and mediation stay null
        // and all three timeouts stay 0, and the line items below copy those values.
        JSONObject propertyObj = json.optJSONObject("ad_property");
        if (propertyObj != null) {
            unit.name = propertyObj.optString("ad_name");
            unit.adId = propertyObj.optString("ad_id");
            unit.adType = AdType.fromId(propertyObj.optInt("ad_type"));
            // "mediation" may arrive either as a JSON string or as a JSON object
            Object mediationObjTemp = propertyObj.opt("mediation");
            JSONObject mediationObj = null;
            // A string that is not valid JSON has its exception printed and leaves mediationObj
            // null, so LoadConfig.parse falls back to its defaults.
            if (mediationObjTemp instanceof  String) {
                LogUtil.d("AdUnit", "mediation is String");
                try {
                    mediationObj = new JSONObject((String) mediationObjTemp);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (mediationObjTemp instanceof  JSONObject) {
                LogUtil.d("AdUnit", "mediation is JSONObject");
                mediationObj = (JSONObject) mediationObjTemp;
            }
            unit.mediation = LoadConfig.parse(mediationObj);
            LogUtil.d("AdUnit", "mediation is: " + unit.mediation.toString());
            // Config values are seconds and are stored as milliseconds: the defaults give 15000 ms
            // for the request timeout, 30 * 60 * 1000 = 1800000 ms for the cache timeout and 30000
            // ms for the freeze time.
            unit.requestTimeout = propertyObj.optInt("request_timeout", 15) * 1000;
            unit.cacheTimeout = propertyObj.optInt("cache_timeout", 30 * 60) * 1000;
            unit.requestFreezeTime = propertyObj.optInt("request_freeze_time", 30) * 1000;
            unit.nativeCache = DefaultShowSetting.parse(propertyObj.optJSONObject("native_cache"));
            unit.bannerCache = DefaultShowRule.parse(propertyObj.optJSONObject("banner_cache"));
        }

        JSONArray lineItemArray = json.optJSONArray("line_items");
        if (lineItemArray != null) {
            for (int i = 0; i < lineItemArray.length(); i++) {
                JSONObject lineItemObj = lineItemArray.optJSONObject(i);
                // An array entry that is not an object reaches LineItem.parse as null and still
                // gives a line item, with default fields.
                LineItem lineItem = LineItem.parse(lineItemObj);
                // Timeouts always come from the unit and overwrite whatever the line item had;
                // cache settings are filled in only when the line item's own parse gave null.
                lineItem.requestTimeout = unit.requestTimeout;
                lineItem.cacheTimeout = unit.cacheTimeout;
                lineItem.freezeTime = unit.requestFreezeTime;
                if (lineItem.nativeCache == null) {
                    lineItem.nativeCache = unit.nativeCache;
                }
                if (lineItem.bannerCache == null) {
                    lineItem.bannerCache = unit.bannerCache;
                }
                lineItem.adId = unit.adId;
                lineItem.adName = unit.name;
                lineItem.adType = unit.adType;
                unit.lineItems.add(lineItem);
                LogUtil.d("AdUnit", "lineItem is: " + lineItem.toDebugString());
            }
        }

        return unit;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getName() {
        return name;
    }

    public String getAdId() {
        return adId;
    }

    public String getAdTypeName() {
        return adType.getKey();
    }

    /**
     * SERIAL always loads one at a time. PARALLEL and SHUFFLE use the configured count, with 0
     * treated as 1, so parallel_count 3 gives 3.
     */
    public int getParallelCount() {
        if (getLoadMode() == LoadConfig.LoadMode.SERIAL) {
            return 1;
        }
        int n = mediation.getParallelCount();
        return n != 0 ? n : 1;
    }

    public LoadConfig.Priority getPriority() {
        return mediation.getPriority();
    }

    public LoadConfig.LoadMode getLoadMode() {
        return mediation.getLoadMode();
    }

    /**
     * Builds a new list on each call, drops items whose availability check fails, and sorts the
     * rest with LineItem.compareTo: lower priority number first, then higher eCPM. Example:
     * (priority 1, eCPM 2.0), (2, 9.0), (1, 5.0) sort to (1, 5.0), (1, 2.0), (2, 9.0). Items that
     * compare equal keep their config order because the sort is stable.
     */
    public List<LineItem> getAvailableLineItems() {
        List<LineItem> availableLineItems = new ArrayList<>();
        for (LineItem lineItem : lineItems) {
            if (lineItem.isAvailable()) {
                availableLineItems.add(lineItem);
            }
        }
        Collections.sort(availableLineItems);
        return availableLineItems;
    }

    /**
     * Rebuilds and sorts the whole list, so it repeats every availability check, including the
     * installed-app lookup for Facebook items.
     */
    public boolean hasAvailableLineItems() {
        return !getAvailableLineItems().isEmpty();
    }

    @Override
    public String toString() {
        String lineItemTxt = "";
        for(LineItem lineItem: lineItems) {
            lineItemTxt += "\n, lineItem is " + lineItem.toDebugString();
        }
        return "name is " + name +
                "adUnitId is " + adId +
                ", adType is " + getAdTypeName() +
                ", mediation is "+ mediation.toString() +
                ", requestTimeOut is " + requestTimeout +
                ", cacheTimeOut is " + cacheTimeout +
                ", freezeTime is " + requestFreezeTime +
                (nativeCache != null ? ", nativeCache is " + nativeCache.toString() : "") +
                (bannerCache != null ? ", bannerCache is " + bannerCache.toString() : "")+
                ", lineItemList is:\n" + lineItemTxt;
    }

    @Override
    public boolean equals(Object obj) {
        // name and enabled are not compared; any exception or error thrown while comparing is
        // printed and counted as not equal.
        try {
            if (obj == null || obj.getClass() != AdUnit.class) {
                return false;
            }

            AdUnit other = (AdUnit) obj;
            boolean basicInfoEqual = (
                    this.adId.equals(other.adId)
                            && this.adType == other.adType
                            && this.mediation.equals(other.mediation)
                            && this.requestTimeout == other.requestTimeout
                            && this.cacheTimeout == other.cacheTimeout
                            && this.requestFreezeTime == other.requestFreezeTime
                            && ShowSetting.isEqual(this.nativeCache, other.nativeCache)
                            && ShowRule.isEqual(this.bannerCache,other.bannerCache)
            );
            if (!basicInfoEqual) {
                return false;
            }

            if (this.lineItems.size() != other.lineItems.size()) {
                return false;
            }

            // Line items are compared in pairs by position, so the same items in a different order
            // make the units unequal.
            for (int i = 0; i < this.lineItems.size(); i++) {
                LineItem thisLineItem = this.lineItems.get(i);
                LineItem otherLineItem = other.lineItems.get(i);
                if (!thisLineItem.equals(otherLineItem)) {
                    return false;
                }
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }
}
