/*
 * Holds one lookup helper that returns a JSON value, or an empty string when the key is absent,
 * JSON null, or the read fails.
 */
package com.we.sdk.core.http;

import org.json.JSONObject;

class JsonUtils {

    static Object getOptValue(JSONObject obj, String key) {
        Object value = new String("");
        try {
            if (obj.has(key) && !obj.isNull(key)) {
                value = obj.get(key);
            }
        } catch (Exception ignored) {

        }
        return value;
    }
}
