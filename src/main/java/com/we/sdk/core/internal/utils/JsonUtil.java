package com.we.sdk.core.internal.utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonUtil {

    /**
     * Saves a value in a JSONObject, eating any exceptions related to null values
     * or invalid values specified.
     */
    public static void putSafely(final JSONObject jsonObject,
                                 final String key, final Object value) {
        if (null == value) {
            return; // no-op
        }

        try {
            if (value instanceof JSONObject || value instanceof JSONArray) {
                jsonObject.putOpt(key, value);
            } else {
                jsonObject.put(key, value);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
