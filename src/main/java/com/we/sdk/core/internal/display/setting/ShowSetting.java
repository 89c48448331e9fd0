package com.we.sdk.core.internal.display.setting;

/**
 * How often a native ad is shown before it is consumed (the ad unit's or line item's native_cache).
 */
public interface ShowSetting {

    int getMaxShowCount();

    /**
     * @return delay in ms before a shown or clicked native ad is consumed
     */
    long getConsumeDelay();

    static boolean isEqual(ShowSetting a, ShowSetting b) {
        if (a == null || b == null) {
            return a == b;
        }
        return a.getMaxShowCount() == b.getMaxShowCount() && a.getConsumeDelay() == b.getConsumeDelay();
    }
}
