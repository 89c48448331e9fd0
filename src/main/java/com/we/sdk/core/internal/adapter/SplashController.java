/*
 * Builds splash ad wrappers and places the current splash view into a caller-supplied container.
 * The container, bottom area and size are copied into each CustomSplash when createAd builds it,
 * so they must be set before loading. refreshView later moves the loaded ad's view into that same
 * container.
 */
package com.we.sdk.core.internal.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.we.sdk.core.api.utils.LogUtil;
import com.we.sdk.core.api.utils.ViewUtil;
import com.we.sdk.core.custom.CustomSplash;
import com.we.sdk.core.internal.adbase.AdWrapper;
import com.we.sdk.core.internal.adbase.BannerAdAdapter;
import com.we.sdk.core.internal.adconfig.LineItem;

public class SplashController extends BaseAdLoader<BannerAdAdapter> {

    private ViewGroup container;
    private View bottomArea;

    private int width;
    private int height;

    public SplashController(Context context) {
        super(context);
    }

    public void setContainer(ViewGroup container) {
        this.container = container;
    }

    public void setBottomArea(View view) {
        this.bottomArea = view;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    protected AdWrapper createAd(LineItem item) {
        AdWrapper wrapper = super.createAd(item);
        // Non-splash wrappers are turned into null, so only CustomSplash line items produce an ad.
        if (wrapper instanceof CustomSplash) {
            ((CustomSplash) wrapper).setContainer(container);
            ((CustomSplash) wrapper).setBottomArea(bottomArea);
            ((CustomSplash) wrapper).setSize(width, height);

            return wrapper;
        }

        return null;
    }

    @Override
    protected void refreshView() {
        BannerAdAdapter adapter = getCurrentAd();
        if (adapter != null) {
            View view = adapter.innerGetAdView();
            // Skipping the container itself keeps it from being added as its own child.
            if (view != null && view != container) {
                LogUtil.d(tag, "Add Splash View");

                // An Android view can have only one parent, so it is detached first; clearing the
                // container then leaves the ad view as its only child, and the container must be
                // non-null at this point.
                ViewUtil.removeFromParent(view);
                container.removeAllViews();
                container.addView(view);
            } else {
                LogUtil.d(tag, "View is Null or View is Container");
            }
        } else {
            LogUtil.d(tag, "Adapter is Null");
        }
    }
}
