/*
 * Adapts an exchange banner ad to the CustomBanner contract. The constructor initialises
 * DspHelper, then creates the exchange ad. The ad's size is mapped from the line item and its eCPM
 * is set as the bid floor. Each exchange callback is forwarded to the ad listener, with errors
 * converted through DspHelper. loadAd, getAdView, getHtml and destroy all delegate to this one ad
 * object.
 */
package com.we.sdk.mediation.banner;

import android.content.Context;
import android.view.View;

import com.we.sdk.core.api.model.BannerAdSize;
import com.we.sdk.core.api.model.ILineItem;
import com.we.sdk.core.custom.CustomBanner;
import com.we.sdk.exchange.AdSize;
import com.we.sdk.exchange.ExchangeAdError;
import com.we.sdk.exchange.ExchangeAdListener;
import com.we.sdk.exchange.ExchangeBannerAd;
import com.we.sdk.mediation.helper.DspHelper;

public class DspBanner extends CustomBanner {

    private ExchangeBannerAd mBannerAd;

    public DspBanner(Context context, ILineItem lineItem) {
        super(context, lineItem);

        DspHelper.init(context);
        mBannerAd = new ExchangeBannerAd(context);
        mBannerAd.setAdSize(getAdSize(lineItem.getBannerAdSize()));
        mBannerAd.setBidFloor(lineItem.getEcpm());
        mBannerAd.setListener(new ExchangeAdListener() {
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
            public void onAdFailedToLoad(ExchangeAdError exchangeAdError) {
                getAdListener().onAdFailedToLoad(DspHelper.getAdError(exchangeAdError));
            }
        });
    }

    /**
     * Only the two listed sizes are mapped; any other banner size falls back to 320x50.
     */
    private AdSize getAdSize(BannerAdSize adSize) {
        switch (adSize) {
            case BANNER_300_250:
                return AdSize.Banner_300_250;
            case BANNER_320_50:
                return AdSize.Banner_320_50;
            default:
                return AdSize.Banner_320_50;
        }
    }

    @Override
    protected void loadAd() {
        mBannerAd.request();
    }

    @Override
    public View getAdView() {
        // The exchange ad object itself is the view that is placed on screen.
        return mBannerAd;
    }

    @Override
    public String getHtml() {
        return mBannerAd.getBannerHtml();
    }

    @Override
    protected void destroy() {
        mBannerAd.destroy();
    }
}
