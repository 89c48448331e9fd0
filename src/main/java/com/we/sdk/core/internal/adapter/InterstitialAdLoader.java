/*
 * Loads full-screen interstitial ads, keeping only CustomInterstitial adapters, and shows them on
 * request. show displays the one ready ad, while showByNetworkIds shows the first ready ad whose
 * network id is in a given list.
 */
package com.we.sdk.core.internal.adapter;

import android.app.Activity;
import android.content.Context;

import com.we.sdk.core.api.utils.LogUtil;
import com.we.sdk.core.custom.CustomInterstitial;
import com.we.sdk.core.internal.adconfig.LineItem;
import com.we.sdk.core.internal.adbase.AdWrapper;
import com.we.sdk.core.internal.adbase.FullScreenAd;

import java.util.List;

public class InterstitialAdLoader extends BaseAdLoader<FullScreenAd> {

    public InterstitialAdLoader(Context context) {
        super(context);
    }

    @Override
    protected AdWrapper createAd(LineItem lineItem) {
        AdWrapper adWrapper = super.createAd(lineItem);
        if (adWrapper instanceof CustomInterstitial) {
            return adWrapper;
        }
        return null;
    }

    /**
     * Does nothing when no ad is ready; callers can check isReady first.
     */
    public void show() {
        final FullScreenAd ad = super.getCurrentAd();
        if (ad != null) {
            LogUtil.d(this.tag, "show");
            ad.innerShow();
        }
    }

    public void show(Activity activity) {
        final FullScreenAd ad = super.getCurrentAd();
        if (ad != null) {
            LogUtil.d(this.tag, "show");
            ad.innerShow(activity);
        }
    }

    /**
     * The match follows the order of the mediator's ready list, not of networkIds: for ready ads
     * with ids 3 then 5 and networkIds (5, 3), the ad with 3 is shown. At most one ad is shown; an
     * empty argument or a null list shows none.
     */
    public void showByNetworkIds(int... networkIds) {
        LogUtil.d(this.tag, "show, networkIds is:");
        for (int id : networkIds) {
            LogUtil.d(this.tag, "networkId : " + id);
        }
        List<FullScreenAd> adList = getAdList();
        if (adList != null) {
            for (FullScreenAd ad : adList) {
                int networkId = ad.getNetworkId();
                for (int id : networkIds) {
                    if (id == networkId) {
                        ad.innerShow();
                        LogUtil.d(this.tag, "show with networkId: " + id);
                        return;
                    }
                }
            }
        }
    }
}
