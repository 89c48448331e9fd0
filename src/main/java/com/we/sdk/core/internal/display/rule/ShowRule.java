package com.we.sdk.core.internal.display.rule;

/**
 * How often a banner is shown before it is consumed (the ad unit's or line item's banner_cache).
 */
public interface ShowRule {

    int getMaxShowTimes();

    /**
     * @return delay in ms before a shown or clicked banner is consumed
     */
    long getConsumeDelay();

    static boolean isEqual(ShowRule a, ShowRule b) {
        if (a == null || b == null) {
            return a == b;
        }
        return a.getMaxShowTimes() == b.getMaxShowTimes() && a.getConsumeDelay() == b.getConsumeDelay();
    }
}
