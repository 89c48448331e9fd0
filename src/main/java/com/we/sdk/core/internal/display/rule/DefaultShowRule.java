/*
 * Builds a ShowRule from a JSON object. It reads max_show_times as a count and consume_delay as
 * seconds, and converts the delay to milliseconds.
 */
package com.we.sdk.core.internal.display.rule;

import org.json.JSONObject;

public class DefaultShowRule implements ShowRule {
    private int maxShowTimes;
    private long consumeDelay;

    /**
     * @param json {"max_show_times": n, "consume_delay": seconds}
     * @return the rule, or null for absent JSON
     */
    public static ShowRule parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        DefaultShowRule rule = new DefaultShowRule();
        rule.maxShowTimes = json.optInt("max_show_times");
        // Seconds become milliseconds: a consume_delay of 5 is stored as 5000. optInt and optLong
        // give 0 when a key is absent, so an empty object yields 0 and 0.
        rule.consumeDelay = json.optLong("consume_delay") * 1000;
        return rule;
    }

    @Override
    public int getMaxShowTimes() {
        return maxShowTimes;
    }

    @Override
    public long getConsumeDelay() {
        return consumeDelay;
    }

    @Override
    public String toString() {
        return "maxShowTimes is " + maxShowTimes + ", consumeDelay is " + consumeDelay;
    }
}
