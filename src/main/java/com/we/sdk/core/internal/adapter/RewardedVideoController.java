/*
 * Loads rewarded video ads through the shared loader and shows them on request. createAd discards
 * any wrapper that isn't a CustomRewardedVideo. show and showInActivity play the loader's current
 * ad, while showByNetworkId picks from the whole loaded list by ad network id.
 */
package com.we.sdk.core.internal.adapter;

import android.app.Activity;
import android.content.Context;

import com.we.sdk.core.api.listener.RewardedVideoAdListener;
import com.we.sdk.core.api.utils.LogUtil;
import com.we.sdk.core.custom.CustomRewardedVideo;
import com.we.sdk.core.internal.adbase.AdWrapper;
import com.we.sdk.core.internal.adbase.RewardedVideoAdAdapter;
import com.we.sdk.core.internal.adconfig.LineItem;

import java.util.List;

public class RewardedVideoController extends BaseAdLoader<RewardedVideoAdAdapter> {

    public RewardedVideoController(Context context) {
        super(context);
    }

    public void setListener(RewardedVideoAdListener listener) {
        super.setAdListener(listener);
    }

    @Override
    protected AdWrapper createAd(LineItem item) {
        AdWrapper wrapper = super.createAd(item);
        // Any other wrapper type becomes null, so a line item whose class isn't a rewarded video
        // produces no ad here.
        if (wrapper instanceof CustomRewardedVideo) {
            return wrapper;
        }

        return null;
    }

    public void show() {
        RewardedVideoAdAdapter adapter = getCurrentAd();
        // With no current ad, nothing is shown and nothing is logged.
        if (adapter != null) {
            LogUtil.d(tag, "show");
            adapter.innerShow();
        }
    }

    public void showInActivity(Activity activity) {
        RewardedVideoAdAdapter adapter = getCurrentAd();
        if (adapter != null) {
            LogUtil.d(tag, "show");
            adapter.innerShow(activity);
        }
    }

    public void showByNetworkId(int... networkIds) {
        LogUtil.d(tag, "show, networkIds is:");
        for (int id : networkIds) {
            LogUtil.d(tag, "networkId : " + id);
        }

        List<RewardedVideoAdAdapter> adapterList = getAdList();
        if (adapterList != null) {
            // The loaded list's order decides, not the order of networkIds: with adapters on
            // networks 3 then 5 and a call to showByNetworkId(5, 3), the network-3 adapter is
            // shown.
            for (RewardedVideoAdAdapter adapter : adapterList) {
                int networkId = adapter.getNetworkId();
                for (int id : networkIds) {
                    if (id == networkId) {
                        adapter.innerShow();
                        LogUtil.d(tag, "show with networkId: " + id);
                        // Only the first match is shown; with no match, or no ids given, nothing
                        // is shown.
                        return;
                    }
                }
            }
        }
    }
}
