/*
 * Reads ad creative fields from a line item's server extras map, expands placeholder macros in
 * creative and tracking strings, and turns numeric error codes into AdError objects. Every method
 * is static and shares no state beyond constants. Callers such as the interstitial adapter fetch a
 * raw string here, pass it through replaceMacro, and then load or fire it. Each string getter logs
 * the value it read and returns null when the key is absent.
 */
package com.we.sdk.mediation.helper;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import com.we.sdk.core.api.listener.AdError;
import com.we.sdk.core.api.utils.LogUtil;
import com.we.sdk.core.internal.creative.DeviceIdHelper;
import com.we.sdk.core.internal.creative.Orientation;
import com.we.sdk.core.internal.creative.location.LocationHelper;
import com.we.sdk.core.internal.utils.SdkApi;

import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

/**
 * 素材辅助类，解析Extras等
 *
 */
public class CreativeHelper {
    private static final String TAG = "MaterialHelper";

    /**
     * Placeholders expanded by replaceMacro; because the replacement uses String.replaceAll, each
     * one is treated as a regular expression pattern.
     */
    private static final String MACRO_BUNDLE = "%%BUNDLE%%";
    private static final String MACRO_LATITUDE = "%%LATITUDE%%";
    private static final String MACRO_LONGITUDE = "%%LONGITUDE%%";
    private static final String MACRO_IPADDRESS = "%%IPADDRESS%%";
    private static final String MACRO_APPID = "%%APPID%%";
    private static final String MACRO_ADUNIT_ID = "%%ADUNITID%%";
    private static final String MACRO_LINEITEM_ID = "%%LINEITEMID%%";
    private static final String MACRO_USER_AGENT = "%%USERAGENT%%";
    private static final String MACRO_DEVICE_ID = "%eudid!";


    /**
     * Banner and interstitial read the same "html" and "imp_track" keys, and interstitial and
     * rewarded video share "vast", so getters for different formats return the same value from one
     * map.
     */
    private static final String KEY_NATIVE = "native";
    private static final String KEY_BANNER_HTML = "html";
    private static final String KEY_BANNER_IMP_TRACK = "imp_track";
    private static final String KEY_INTERSTITIAL_HTML = "html";
    private static final String KEY_INTERSTITIAL_VAST = "vast";
    private static final String KEY_INTERSTITIAL_IMP_TRACK = "imp_track";
    private static final String KEY_INTERSTITIAL_ORIENTATION = "orientation";
    private static final String KEY_REWARDEDVIDEO_VAST = "vast";

    /**
     * Parses the "native" extra as JSON. A missing key or malformed text throws inside the try,
     * and any Exception or Error is caught, so the method returns null instead of propagating.
     */
    public static JSONObject getNativeJson(Map<String, String> serverExtras) {
        String str = serverExtras.get(KEY_NATIVE);
        LogUtil.d(TAG, "Native Json: " + str);
        try {
            return new JSONObject(str);
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getBannerHtml(Map<String, String> serverExtras) {
        String str = serverExtras.get(KEY_BANNER_HTML);
        LogUtil.d(TAG, "Banner Html: " + str);
        return str;
    }

    public static String getBannerImpTrack(Map<String, String> serverExtras) {
        String str = serverExtras.get(KEY_BANNER_IMP_TRACK);
        LogUtil.d(TAG, "Banner ImpTrack: " + str);
        return str;
    }

    public static String getInterstitialHtml(Map<String, String> serverExtras) {
        String str = serverExtras.get(KEY_INTERSTITIAL_HTML);
        LogUtil.d(TAG, "Interstitial Html: " + str);
        return str;
    }

    public static String getInterstitialVast(Map<String, String> serverExtras) {
        String str = serverExtras.get(KEY_INTERSTITIAL_VAST);
        LogUtil.d(TAG, "Interstitial Vast: " + str);
        return str;
    }

    public static String getRewardedVideoVast(Map<String, String> serverExtras) {
        String str = serverExtras.get(KEY_REWARDEDVIDEO_VAST);
        LogUtil.d(TAG, "RewardedVideo Vast: " + str);
        return str;
    }

    public static String getInterstitialImpTrack(Map<String, String> serverExtras) {
        String str = serverExtras.get(KEY_INTERSTITIAL_IMP_TRACK);
        LogUtil.d(TAG, "Interstitial ImpTrack: " + str);
        return str;
    }

    /**
     * Maps the "orientation" extra: "1" gives PORTRAIT, "2" gives LANDSCAPE, and any other number
     * or a missing or empty value gives UNDEFINED. Non-numeric text makes Integer.valueOf throw
     * NumberFormatException, which is not caught here.
     */
    public static Orientation getInterstitialOrientation(Map<String, String> serverExtras) {
        String str = serverExtras.get(KEY_INTERSTITIAL_ORIENTATION);
        if (!TextUtils.isEmpty(str)) {
            int orientation = Integer.valueOf(str);
            switch (orientation) {
                case 1:
                    return Orientation.PORTRAIT;
                case 2:
                    return Orientation.LANDSCAPE;
            }
        }
        return Orientation.UNDEFINED;
    }

    /**
     * Expands macros in the order bundle, device id, coordinates, user agent, and each lookup runs
     * only when its macro occurs. Null or empty input is returned as is. For example,
     * "a?b=%%BUNDLE%%" in an app whose package name is "x.y" becomes "a?b=x.y".
     */
    public static String replaceMacro(Context context, String str) {
        if (!TextUtils.isEmpty(str)) {
            if (str.contains(MACRO_BUNDLE)) {
                str = str.replaceAll(MACRO_BUNDLE, context.getPackageName());
            }
            if (str.contains(MACRO_DEVICE_ID)) {
                str = str.replaceAll(MACRO_DEVICE_ID, DeviceIdHelper.getDeviceId());
            }
            // The location is fetched once for both coordinates. When no location is available,
            // both macros are replaced by empty strings rather than left in place.
            if (str.contains(MACRO_LATITUDE) || str.contains(MACRO_LONGITUDE)) {
                String latitude = "";
                String longitude = "";
                Location location = LocationHelper.getLocation(context);
                if (location != null) {
                    latitude = String.valueOf(location.getLatitude());
                    longitude = String.valueOf(location.getLongitude());
                }
                if (str.contains(MACRO_LATITUDE)) {
                    str = str.replaceAll(MACRO_LATITUDE, latitude);
                }
                if (str.contains(MACRO_LONGITUDE)) {
                    str = str.replaceAll(MACRO_LONGITUDE, longitude);
                }
            }
            if (str.contains(MACRO_USER_AGENT)) {
                // The user agent is URL-encoded before insertion, so a space in it becomes "+".
                str = str.replaceAll(MACRO_USER_AGENT, URLEncoder.encode(SdkApi.getUserAgent(context)));
            }
        }
        return str;
    }

    /**
     * Codes 1 to 4 select internal, network, no-fill and timeout errors, and any other code falls
     * back to internal error. The message is appended to the chosen error, so code 3 with "empty"
     * yields a no-fill error carrying "empty".
     */
    public static AdError getAdError(int code, String message) {
        AdError adError;
        switch (code) {
            case 1:
                adError = AdError.INTERNAL_ERROR();
                break;
            case 2:
                adError = AdError.NETWORK_ERROR();
                break;
            case 3:
                adError = AdError.NO_FILL();
                break;
            case 4:
                adError = AdError.TIMEOUT();
                break;
            default:
                adError = AdError.INTERNAL_ERROR();
                break;
        }
        return adError.appendError(message);
    }
}
