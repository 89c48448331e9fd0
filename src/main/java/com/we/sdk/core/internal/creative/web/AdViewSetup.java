/*
 * Prepares a cached ad view for the window that is about to show it: a view shown before may
 * still hang in the previous window's layout.
 */
package com.we.sdk.core.internal.creative.web;

import android.view.View;

import com.we.sdk.core.api.utils.ViewUtil;

public class AdViewSetup {

    public static void setup(View adView) {
        ViewUtil.removeFromParent(adView);
    }
}
