/*
 * Delegates an interstitial to the exchange SDK. The constructor initializes the SDK through
 * DspHelper and creates an exchange interstitial with the line item's eCPM as bid floor. It
 * forwards each exchange callback to this adapter's listener, converting failures with
 * DspHelper.getAdError. loadAd, show and destroy pass straight through to the exchange ad.
 */
package com.we.sdk.mediation.interstitial;

import android.content.Context;

import com.we.sdk.core.api.model.ILineItem;
import com.we.sdk.core.custom.CustomInterstitial;
import com.we.sdk.exchange.ExchangeAdError;
import com.we.sdk.exchange.ExchangeAdListener;
import com.we.sdk.exchange.ExchangeInterstitialAd;
import com.we.sdk.mediation.helper.DspHelper;

public class DspInterstitial extends CustomInterstitial{

    private ExchangeInterstitialAd mInterstitialAd;

    public DspInterstitial(final Context context, ILineItem lineItem) {
        super(context, lineItem);

        // Runs on every construction, so each new adapter initializes the exchange SDK again and
        // resets its tag id.
        DspHelper.init(context);

        mInterstitialAd = new ExchangeInterstitialAd(context);

        mInterstitialAd.setBidFloor(lineItem.getEcpm());

        mInterstitialAd.setListener(new ExchangeAdListener() {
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
            public void onAdFailedToLoad(ExchangeAdError incomingError) {
                getAdListener().onAdFailedToLoad(DspHelper.getAdError(incomingError));
            }
        });
    }

    @Override
    protected void loadAd() {
        mInterstitialAd.request();
    }

    @Override
    protected void show(){
        mInterstitialAd.show();
    }

    @Override
    protected void destroy(){
        mInterstitialAd.destroy();
    }
}
