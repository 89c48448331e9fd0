/*
 * Builds a ShowSetting from a JSON object. It reads max_show_count as a count and consume_delay as
 * seconds, and converts the delay to milliseconds.
 */
package com.we.sdk.core.internal.display.setting;

import org.json.JSONObject;

public class DefaultShowSetting implements ShowSetting {
    private int maxShowCount;
    private long consumeDelay;

    /**
     * @param json {"max_show_count": n, "consume_delay": seconds}
     * @return the setting, or null for absent JSON
     */
    public static ShowSetting parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        DefaultShowSetting setting = new DefaultShowSetting();
        setting.maxShowCount = json.optInt("max_show_count");
        // Seconds become milliseconds: a consume_delay of 3 is stored as 3000. A missing key reads
        // as 0 through optInt or optLong, so an empty object yields 0 and 0.
        setting.consumeDelay = json.optLong("consume_delay") * 1000;
        return setting;
    }

    @Override
    public int getMaxShowCount() {
        return maxShowCount;
    }

    @Override
    public long getConsumeDelay() {
        return consumeDelay;
    }

    @Override
    public String toString() {
        return "maxShowCount is " + maxShowCount + ", consumeDelay is " + consumeDelay;
    }
}
