/*
 * Converts dp to whole pixels by display density, rounding to nearest.
 */
package com.we.sdk.core.api.utils;

import android.content.Context;

public class ScreenUtil {

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds: 3dp at density 1.5 is 4.5 + 0.5 → 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
