/*
 * Holds one ad network placement within an ad unit. parse reads its network, class name, params,
 * priority, eCPM, tracking URLs and cache settings, and AdUnit.parse then fills the
 * package-private fields (timeouts, ad id, name and type) from the owning unit. The ordering from
 * compareTo sets load order in AdUnit.getAvailableLineItems, and isAvailable drops Facebook items
 * when the Facebook app is not installed or is disabled. getServerExtras turns the params JSON
 * into a flat string map.
 */
package com.we.sdk.core.internal.adconfig;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.we.sdk.core.api.WeSdk;
import com.we.sdk.core.api.model.BannerAdSize;
import com.we.sdk.core.api.model.ILineItem;
import com.we.sdk.core.api.model.Network;
import com.we.sdk.core.api.utils.LogUtil;
import com.we.sdk.core.internal.display.rule.DefaultShowRule;
import com.we.sdk.core.internal.display.rule.ShowRule;
import com.we.sdk.core.internal.display.setting.DefaultShowSetting;
import com.we.sdk.core.internal.display.setting.ShowSetting;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class LineItem implements ILineItem, Comparable {

    private String medId;
    private String name;
    private Network network = Network.UNKNOWN;
    private String className;
    private String params;
    private int bannerSize;
    private int priority;
    private String ecpmText;
    private float ecpm;
    private String requestTrackUrl;
    private String successTrackUrl;
    private String impTrackUrl;
    private String clickTrackUrl;
    private String description;

    /**
     * Set by AdUnit.parse from the owning unit, not read from the line item's own JSON.
     */
    String adId;
    String adName;

    int requestTimeout; // in ms
    int cacheTimeout;   // in ms
    int freezeTime;     // in ms
    ShowSetting nativeCache;
    ShowRule bannerCache;

    AdType adType;

    /**
     * Casts the argument, so comparing against anything that is not a LineItem throws
     * ClassCastException.
     */
    @Override
    public int compareTo(@NonNull Object another) {
        return compareByPriority((LineItem)another);
    }

    private LineItem() {}

    public static LineItem parse(JSONObject json) {
        LineItem lineItem = new LineItem();
        // A null object gives a line item with only its field defaults: network UNKNOWN, every
        // other field null or 0, and no description.
        if (json != null) {
            lineItem.medId = json.optString("med_id");
            lineItem.name = json.optString("name");
            JSONObject networkObj = json.optJSONObject("network");
            if (networkObj != null) {
                lineItem.network = Network.fromId(networkObj.optInt("id"));
                lineItem.className = networkObj.optString("class");
                // params keeps the text of "param" whether it is a string or nested JSON, since
                // both go through toString; getServerExtras later parses it back.
                Object paramsObj = networkObj.opt("param");
                if (paramsObj != null) {
                    lineItem.params = paramsObj.toString();
                }
            }

            // banner_size and priority default to 1 when absent.
            lineItem.bannerSize = json.optInt("banner_size", 1);
            lineItem.priority = json.optInt("priority", 1);
            lineItem.ecpmText = json.optString("ecpm");
            // An absent or empty "ecpm" gives 0, while text that is not a number makes
            // Float.valueOf throw NumberFormatException out of parse. ecpmText keeps the text as
            // given, and equals compares that text.
            lineItem.ecpm = lineItem.ecpmText.isEmpty() ? 0 : Float.valueOf(lineItem.ecpmText);

            JSONObject eventsObj = json.optJSONObject("events");
            if (eventsObj != null) {
                lineItem.requestTrackUrl = eventsObj.optString("request_track_url");
                lineItem.successTrackUrl = eventsObj.optString("success_track_url");
                lineItem.impTrackUrl = eventsObj.optString("imp_track_url");
                lineItem.clickTrackUrl = eventsObj.optString("click_track_url");
            }

            lineItem.nativeCache = DefaultShowSetting.parse(json.optJSONObject("native_cache"));
            lineItem.bannerCache = DefaultShowRule.parse(json.optJSONObject("banner_cache"));

            // Example: network name "net", params {"k":"v"}, priority 1, ecpm "2.5" and med_id "9"
            // give net_{"k":"v"}, Priority: 1, eCPM: 2.5, LineItem Id: 9.
            lineItem.description = lineItem.network.getNetworkName() + "_" + lineItem.params
                    + ", Priority: " + lineItem.priority + ", eCPM: " + lineItem.ecpmText
                    + ", LineItem Id: " + lineItem.medId;
        }
        return lineItem;
    }

    /**
     * Copies every field except medId and adType, sharing the cache setting objects rather than
     * cloning them; a null source leaves this item unchanged.
     */
    public void copyFrom(LineItem lineItem){
        if(lineItem != null){
            name = lineItem.name;
            network = lineItem.network;
            className = lineItem.className;
            params = lineItem.params;
            bannerSize = lineItem.bannerSize;
            priority= lineItem.priority;
            ecpmText = lineItem.ecpmText;
            ecpm = lineItem.ecpm;
            requestTrackUrl = lineItem.requestTrackUrl;
            successTrackUrl = lineItem.successTrackUrl;
            impTrackUrl = lineItem.impTrackUrl;
            clickTrackUrl = lineItem.clickTrackUrl;
            requestTimeout= lineItem.requestTimeout;
            cacheTimeout = lineItem.cacheTimeout;
            freezeTime = lineItem.freezeTime;
            nativeCache = lineItem.nativeCache;
            bannerCache = lineItem.bannerCache;
            adId = lineItem.adId;
            adName = lineItem.adName;
            this.description = lineItem.description;
        }
    }

    public String getClassName() {
        return className;
    }

    public String getParams() {
        return params;
    }

    /**
     * Each top-level key of params becomes an entry whose value is read with optString, so nested
     * values become their JSON text. If params cannot be parsed, the exception is printed and the
     * map holds whatever entries were added before the failure, often none.
     */
    @Override
    public Map<String, String> getServerExtras() {
        Map map = new HashMap();
        try {
            JSONObject obj = new JSONObject(params);
            for (Iterator<String> keys= obj.keys(); keys.hasNext();) {
                String key = keys.next();
                String value = obj.optString(key);
                map.put(key, value);
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
        return map;
    }

    @Override
    public BannerAdSize getBannerAdSize() {
        return BannerAdSize.getSize(bannerSize);
    }

    @Override
    public int getPriority() {
        return priority;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Network getNetwork() {
        return network;
    }

    @Override
    public float getEcpm() {
        return ecpm;
    }

    public String getRequestTrackUrl() {
        return requestTrackUrl;
    }

    public String getSuccessTrackUrl() {
        return successTrackUrl;
    }

    public String getImpTrackUrl() {
        return impTrackUrl;
    }

    public String getClickTrackUrl() {
        return clickTrackUrl;
    }

    public int getRequestTimeout() {
        return requestTimeout;
    }

    public int getCacheTimeout() {
        return cacheTimeout;
    }

    public int getFreezeTime() {
        return freezeTime;
    }

    public ShowSetting getNativeCache() {
        return nativeCache;
    }

    public ShowRule getBannerCache() {
        return bannerCache;
    }

    public String getDescription() {
        return description;
    }

    public String getMedId() {
        return medId;
    }

    public String getAdId() {
        return adId;
    }

    public String getAdName() {
        return adName;
    }
    public AdType getAdType () {
        return adType;
    }

    public boolean isAvailable() {
        return isNetworkAvailable();
    }


    /**
     * Only Facebook line items are checked; every other network counts as available. Checking a
     * Facebook item needs WeSdk.getDefault() to hold a context.
     */
    private boolean isNetworkAvailable() {
        if (network == Network.FACEBOOK) {
            return isAppInstalled(WeSdk.getDefault().getContext(),"com.facebook.katana");
        }
        return true;
    }

    private boolean isAppInstalled(Context context, String packageName) {
        LogUtil.d("LineItem", "check if installd "+packageName);
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;
        // getPackageInfo throws when the package is not installed; the exception is swallowed and
        // leaves packageInfo null.
        try {
            packageInfo = packageManager.getPackageInfo(packageName, 0);
        } catch (Exception e) {
        }
        // A package that is present still counts as not installed when its enabled setting is
        // COMPONENT_ENABLED_STATE_DISABLED.
        boolean installed = packageInfo != null
                && packageManager.getApplicationEnabledSetting(packageName) != PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        LogUtil.d("LineItem", "installed is " + installed);
        return installed;
    }

    /**
     * Lower priority numbers come first, and among equal priorities the higher eCPM comes first.
     * Example: priority 1 against priority 2 gives -1; both at priority 1 with eCPM 3.0 against
     * 1.5 gives -1; equal priority and eCPM give 0.
     */
    public int compareByPriority(@NonNull LineItem another) {
        if (this.priority > another.priority) {
            return 1;
        } else if (this.priority < another.priority) {
            return -1;
        } else if (this.ecpm > another.ecpm) {
            return -1;
        } else if (this.ecpm < another.ecpm) {
            return 1;
        }
        return 0;
    }


    String toDebugString() {
        return "med_id is " + medId +
                ", name is " + name +
                ", network is " + network.toString() +
                ", class is " + className +
                ", params is " + params +
                ", bannerAdSize is " + BannerAdSize.getDesc(bannerSize) +
                ", priority is " + priority +
                ", eCPM is " + ecpmText +
                ", requestTimeOut is " + requestTimeout +
                ", cacheTimeOut is " + cacheTimeout +
                ", freezeTime is " + freezeTime +
                (nativeCache != null ? ", nativeCache is " + nativeCache.toString() : "") +
                (bannerCache != null ? ", bannerCache is " + bannerCache.toString() : "");
    }

    /**
     * Compares network settings, priority, eCPM text, timeouts and cache settings. medId, name,
     * tracking URLs, ad id, ad name and ad type are ignored, so items from different units can be
     * equal. TextUtils.equals allows null class name and params.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null || obj.getClass() != LineItem.class) {
            return false;
        }

        LineItem other = (LineItem)obj;

        return (
                        this.network == other.network
                        && TextUtils.equals(this.className, other.className)
                        && TextUtils.equals(this.params, other.params)
                        && this.bannerSize == other.bannerSize
                        && this.priority == other.priority
                        && this.ecpmText.equals(other.ecpmText)
                        && this.requestTimeout == other.requestTimeout
                        && this.cacheTimeout == other.cacheTimeout
                        && this.freezeTime == other.freezeTime
                        && ShowSetting.isEqual(this.nativeCache, other.nativeCache)
                        && ShowRule.isEqual(this.bannerCache, other.bannerCache)
        );
    }
}
