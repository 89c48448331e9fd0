/*
 * Adapts an exchange rewarded video ad to the CustomRewardedVideo contract. The constructor
 * initialises the DSP helper, creates the exchange ad with the line item's eCPM as bid floor, and
 * maps each exchange callback onto the matching host listener call. loadAd, isReady, show and
 * destroy each delegate directly to the exchange ad.
 */
package com.we.sdk.mediation.rewardedvideo;

import android.content.Context;

import com.we.sdk.core.api.model.ILineItem;
import com.we.sdk.core.custom.CustomRewardedVideo;
import com.we.sdk.exchange.ExchangeAdError;
import com.we.sdk.exchange.ExchangeRewardedVideoAd;
import com.we.sdk.exchange.ExchangeRewardedVideoAdListener;
import com.we.sdk.mediation.helper.DspHelper;

public class DspRewardedVideo extends CustomRewardedVideo {

    private ExchangeRewardedVideoAd mRewardedVideoAd;

    public DspRewardedVideo(Context context, ILineItem lineItem) {
        super(context, lineItem);
        DspHelper.init(context);
        mRewardedVideoAd = new ExchangeRewardedVideoAd(context);
        // The line item's eCPM becomes the exchange bid floor for this ad.
        mRewardedVideoAd.setBidFloor(lineItem.getEcpm());
        // Each exchange callback maps to one host callback; the only rename is onVideoStart, which
        // becomes onVideoStarted.
        mRewardedVideoAd.setListener(new ExchangeRewardedVideoAdListener() {
            @Override
            public void onAdLoaded() {
                getAdListener().onAdLoaded();
            }

            @Override
            public void onAdShown() {
                getAdListener().onAdShown();
            }

            @Override
            public void onAdClicked() {
                getAdListener().onAdClicked();
            }

            @Override
            public void onAdClosed() {
                getAdListener().onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(ExchangeAdError e) {
                // Exchange errors are converted into the SDK's AdError by DspHelper.
                getAdListener().onAdFailedToLoad(DspHelper.getAdError(e));
            }

            @Override
            public void onVideoStart() {
                getAdListener().onVideoStarted();
            }

            @Override
            public void onVideoCompleted() {
                getAdListener().onVideoCompleted();
            }
        });
    }

    @Override
    protected void loadAd() {
        mRewardedVideoAd.load();
    }

    @Override
    protected boolean isReady() {
        // Readiness is decided entirely by the exchange ad.
        return mRewardedVideoAd.isReady();
    }

    @Override
    protected void show() {
        mRewardedVideoAd.show();
    }

    @Override
    protected void destroy() {
        // Releases the exchange ad, which this instance does not recreate.
        mRewardedVideoAd.destroy();
    }
}
