package com.we.sdk.core.api.ad;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.VisibleForTesting;

import com.we.sdk.core.api.listener.RewardedVideoAdListener;
import com.we.sdk.core.api.model.ILineItem;
import com.we.sdk.core.internal.adapter.RewardedVideoController;
import com.we.sdk.core.internal.adconfig.AdUnit;

/**
 * Rewarded video ad
 */
public class RewardedVideoAd {

    private RewardedVideoController adHelper;

    /**
     * The constructor of {@link RewardedVideoAd}
     *
     * @param context the context
     */
    public RewardedVideoAd(Context context) {
        adHelper = new RewardedVideoController(context);
    }

    /**
     * Set your ad unit id
     *
     * @param adUnitId the ad unit id.
     */
    public void setAdUnitId(String adUnitId) {
        adHelper.setAdUnitId(adUnitId);
    }

    @VisibleForTesting
    public void setAdUnit(AdUnit adUnit) {
        adHelper.setAdUnit(adUnit);
    }

    public void setCL(int poolSize) {
        adHelper.setPoolSize(poolSize);
    }

    public void setHE() {
        adHelper.useSingleLoader();
    }

    /**
     * Set rewarded video ad listener
     *
     * @param listener the ad listener
     */
    public void setAdListener(RewardedVideoAdListener listener) {
        adHelper.setListener(listener);
    }

    /**
     * Request the ad.
     */
    public void loadAd() {
        adHelper.load();
    }

    /**
     * This function will check if ad is ready for show
     *
     * @return true if ready for show.
     */
    public boolean isReady() {
        return adHelper.isReady();
    }

    /**
     * Show a rewarded video ad
     */
    public void show() {
        adHelper.show();
    }

    public void show(Activity activity) {
        adHelper.showInActivity(activity);
    }

    public void show(int... networkIds) {
        adHelper.showByNetworkId(networkIds);
    }

    /**
     * Additional reward data
     */
    public static class RewardInData {
        private String userId;
        private String currency;

        public RewardInData(String userId, String currency) {
            this.userId = userId;
            this.currency = currency;
        }

        public String getUserId() {
            return userId;
        }

        public String getCurrency() {
            return currency;
        }
    }

    /**
     * Rewarded data information
     */
    public static class RewardItem {
        private String type;
        private int amount;

        public RewardItem(String type, int amount) {
            this.type = type;
            this.amount = amount;
        }

        public String getType() {
            return type;
        }

        public int getAmount() {
            return amount;
        }

        @Override
        public String toString() {
            return "RewardItem type is " + type + ", amount is " + amount;
        }
    }

    public ILineItem getReadyLineItem() {
        return adHelper.getLineItem();
    }

    public void destroy() {
        adHelper.destroy();
    }
}
