/*
 * Creates native ad adapters that are told how many ads to load, and turns the current adapter's
 * loaded ads into NativeAdData objects for callers. The count and the layout settings are plain
 * fields read later: adCount when createAd builds an adapter, and the layout or policy each time
 * getAds runs, so the setters must be called before those steps to take effect.
 */
package com.we.sdk.core.internal.adapter;

import android.content.Context;

import com.we.sdk.core.api.ad.nativead.NativeAdData;
import com.we.sdk.core.api.ad.nativead.layout.INativeAdLayoutPolicy;
import com.we.sdk.core.api.ad.nativead.layout.NativeAdLayout;
import com.we.sdk.core.custom.CustomNative;
import com.we.sdk.core.internal.adbase.AdWrapper;
import com.we.sdk.core.internal.adbase.NativeAdAdapter;
import com.we.sdk.core.internal.adconfig.LineItem;
import com.we.sdk.core.internal.factory.AdAdapterFactory;

import java.util.ArrayList;
import java.util.List;

public class NativeAdController extends BaseAdLoader<NativeAdAdapter> {

    private INativeAdLayoutPolicy layoutPolicy;
    private NativeAdLayout layout;
    /**
     * Passed to every adapter that createAd builds; it stays 0 if setAdCount is never called.
     */
    private int adCount;

    public NativeAdController(Context context) {
        super(context);
    }

    public void setAdCount(int adCount) {
        this.adCount = adCount;
    }

    @Override
    protected AdWrapper createAd(LineItem item) {
        // Uses the factory's three-argument constructor path so the count reaches the adapter;
        // null comes back if the adapter class can't be loaded or built.
        return AdAdapterFactory.createNativeAdAdapter(this.context, item, adCount);
    }

    public void setLayout(NativeAdLayout layout) {
        this.layout = layout;
    }

    public void setLayoutPolicy(INativeAdLayoutPolicy layoutPolicy) {
        this.layoutPolicy = layoutPolicy;
    }

    /**
     * Never returns null: with no current adapter, or an adapter reporting no ads, the result is
     * an empty list.
     */
    public List<NativeAdData> getAds() {
        List<NativeAdData> res = new ArrayList<NativeAdData>();
        NativeAdAdapter adapter = getCurrentAd();
        if (adapter != null) {
            List ads = adapter.getAds();
            if (ads != null) {

                // iterate over a copy of the adapter's ad list
                ArrayList<CustomNative> temp = new ArrayList<CustomNative>(ads);
                for (CustomNative customNative : temp) {
                    // A fixed layout takes precedence, so the policy is applied only when no
                    // layout is set.
                    if (layout != null) {
                        customNative.setNativeAdViewLayout(layout);
                    } else if (layoutPolicy != null) {
                        customNative.setNativeAdLayoutPolicy(layoutPolicy);
                    }

                    NativeAdData ad = new NativeAdData(customNative);
                    res.add(ad);
                }
            }
        }

        return res;
    }
}
