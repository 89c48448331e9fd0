/*
 * Reads string settings such as the app id, channel and ad unit ids from a JSON asset bundled with
 * the app, and returns an empty string whenever a value can't be read.
 */
package com.we.sdk.core.api;

import android.content.Context;
import android.text.TextUtils;

import com.we.sdk.core.internal.utils.AssetUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏配置工具类
 */
public class GameConfigUtil {

    /**
     * 获取游戏广告配置AppId
     */
    public static String getAppId(Context context) {
        return getString(context, "app_id");
    }

    /**
     * 获取广告位配置
     */
    public static String getAdUnitId(Context context, String key) {
		return getString(context, key);
    }

    /**
     * 获取渠道号
     */
    public static String getChannel(Context context) {
		return getString(context, "channel");
    }
	
	
	public static String getString(Context context, String key){
        // This class keeps no copy of the asset, so every call goes through AssetUtil.readAsset
        // and parses the JSON again.
        String json = AssetUtil.readAsset(context, "taurus_ad.json");
		if(TextUtils.isEmpty(json)){
			return "";
		}
		try {
		    JSONObject jsonObject = new JSONObject(json);
            // optString returns an empty string for a missing key, so a missing key and a missing
            // file look the same to callers.
            return jsonObject.optString(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}
}
