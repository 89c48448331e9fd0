/*
 * Adapts an exchange native ad to the CustomNative contract. The constructor initialises the DSP
 * helper, creates the exchange ad with the line item's eCPM as bid floor, and wires its load
 * callbacks to the host listener. loadAd only starts the exchange load. The loaded NativeAdData is
 * kept for getAdView, which fills the layout from it, registers the views, and forwards clicks and
 * impressions to the host.
 */
package com.we.sdk.mediation.nativead;

import android.content.Context;
import android.view.View;

import com.we.sdk.core.api.ad.nativead.layout.NativeAdLayout;
import com.we.sdk.core.api.model.ILineItem;
import com.we.sdk.core.custom.CustomNative;
import com.we.sdk.exchange.ExchangeAdError;
import com.we.sdk.exchange.ExchangeNativeAd;
import com.we.sdk.exchange.InteractionListener;
import com.we.sdk.exchange.NativeAdListener;
import com.we.sdk.mediation.helper.DspHelper;

public class DspNative extends CustomNative {

    private ExchangeNativeAd mNativeAd;

    private ExchangeNativeAd.NativeAdData mData;

    public DspNative(Context context, ILineItem lineItem) {
        super(context, lineItem);
        // DspHelper is initialised before the exchange ad is created.
        DspHelper.init(context);
        mNativeAd = new ExchangeNativeAd(context);
        // The line item's eCPM becomes the exchange bid floor for this ad.
        mNativeAd.setBidFloor(lineItem.getEcpm());
        mNativeAd.setListener(new NativeAdListener() {
            @Override
            public void onAdLoaded(ExchangeNativeAd.NativeAdData nativeAdData) {
                // mData is stored before the host is told, so getAdView can use it from that point
                // on.
                mData = nativeAdData;
                getAdListener().onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(ExchangeAdError e) {
                // Exchange errors are converted into the SDK's AdError by DspHelper.
                getAdListener().onAdFailedToLoad(DspHelper.getAdError(e));
            }
        });
    }

    @Override
    protected void loadAd() {
        mNativeAd.load();
    }

    @Override
    protected View getAdView(NativeAdLayout nativeAdLayout) {
        // Precondition: onAdLoaded has fired; until then mData is null.
        nativeAdLayout.setTitle(mData.getTitle());
        nativeAdLayout.setBody(mData.getDesc());
        nativeAdLayout.setCallToAction(mData.getCallToAction());
        nativeAdLayout.setIcon(mData.getIconUrl());
        nativeAdLayout.setMedia(mData.getImageUrl());
        nativeAdLayout.setRating(mData.getRating());
        nativeAdLayout.setAdvertiser(mData.getAdvertiser());

        // Interaction tracking is handled by the exchange ad data, not by the base class.
        mData.registerViewForInteraction(nativeAdLayout.getRegisterView(), nativeAdLayout.getRegisterViewList(), new InteractionListener() {
            @Override
            public void onClicked() {
                getAdListener().onAdClicked();
            }

            @Override
            public void onImpression() {
                getAdListener().onAdShown();
            }
        });
        return nativeAdLayout.getRootLayout();
    }

    @Override
    protected void destroy() {
        // Releases the exchange ad; mData is left as it is.
        mNativeAd.destroy();
    }
}
