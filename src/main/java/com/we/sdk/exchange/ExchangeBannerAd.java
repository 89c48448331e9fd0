/*
 * Asks DspMob for a banner and shows the answer's html in a new WebAdView sized to the chosen
 * AdSize. The listener hears onAdLoaded when the page finishes. An InteractionChecker then watches
 * this layout, and on impression imp_track is fired and onAdShown follows. A navigation that
 * follows a touch in the page fires click_track and onAdClicked. request may be called again,
 * because show first tears down the previous web view and checker.
 */
package com.we.sdk.exchange;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.we.sdk.core.api.ad.interaction.InteractionChecker;
import com.we.sdk.core.api.ad.interaction.SimpleImpressionListener;
import com.we.sdk.core.api.utils.ScreenUtil;
import com.we.sdk.core.internal.creative.web.UrlHandler;
import com.we.sdk.core.internal.creative.web.WebAdView;
import com.we.sdk.exchange.inner.vast.VastTracker;

import org.json.JSONObject;

/**
 * A banner bought from the exchange: the answer's html is shown in place in a WebAdView. Once the
 * view is on screen its imp_track is fired; a click in the page fires click_track.
 */
public class ExchangeBannerAd extends FrameLayout {
    /**
     * Used when setAdSize is never called. The same size is sent to the exchange as w and h and
     * sets the web view's layout size.
     */
    private AdSize mAdSize = AdSize.Banner_320_50;
    private float mBidFloor;
    private ExchangeAdListener mListener;
    private String mHtml;
    private WebAdView mWebView;
    private InteractionChecker mChecker;

    public ExchangeBannerAd(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        mAdSize = adSize;
    }

    public void setBidFloor(float bidFloor) {
        mBidFloor = bidFloor;
    }

    public void setListener(ExchangeAdListener listener) {
        mListener = listener;
    }

    public void request() {
        DspMob.requestAd("banner", mAdSize, mBidFloor, new DspMob.AdCallback() {
            @Override
            public void onAd(JSONObject ad) {
                // The html is stored before the empty check, so getBannerHtml returns the last
                // answer's html even when that html was empty.
                mHtml = ad.optString("html");
                if (TextUtils.isEmpty(mHtml)) {
                    mListener.onAdFailedToLoad(new ExchangeAdError(ExchangeAdError.ERROR_CODE_INTERNAL_ERROR, "Html Is Empty"));
                    return;
                }
                show(mHtml, ad.optString("imp_track"), ad.optString("click_track"));
            }

            @Override
            public void onError(ExchangeAdError error) {
                mListener.onAdFailedToLoad(error);
            }
        });
    }

    private void show(String html, final String impTrack, final String clickTrack) {
        // Removes and destroys any earlier web view and checker so a repeated request does not
        // stack two creatives.
        destroy();
        mWebView = new WebAdView(getContext());
        mWebView.setAdLoadListener(new UrlHandler.PageLoadListener() {
            @Override
            public void onFinishLoad() {
                mListener.onAdLoaded();
                // The checker is created only after the page has loaded, so an impression is never
                // counted for an empty view.
                mChecker = new InteractionChecker(getContext());
                mChecker.checkImpression(ExchangeBannerAd.this, new SimpleImpressionListener() {
                    @Override
                    public void onImpression() {
                        VastTracker.fireTrackingUrl(getContext(), impTrack);
                        mListener.onAdShown();
                    }
                });
            }

            @Override
            public void onFailLoad(int errorCode, String errorMessage) {
                mListener.onAdFailedToLoad(new ExchangeAdError(errorCode, errorMessage));
            }
        });
        mWebView.setAdClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VastTracker.fireTrackingUrl(getContext(), clickTrack);
                mListener.onAdClicked();
            }
        });
        // The AdSize is in dp, so it is converted to pixels for the layout. The view is centred in
        // this frame.
        LayoutParams params = new LayoutParams(ScreenUtil.dip2px(getContext(), mAdSize.width), ScreenUtil.dip2px(getContext(), mAdSize.height));
        params.gravity = Gravity.CENTER;
        addView(mWebView, params);
        // loadHtml clears WebAdView's one-shot flag, so this listener hears exactly one finish or
        // failure for this load.
        mWebView.loadHtml(html);
    }

    public String getBannerHtml() {
        return mHtml;
    }

    /**
     * Releases the impression checker, detaches the web view and destroys it. show also calls this
     * before it builds a new view.
     */
    public void destroy() {
        if (mChecker != null) {
            mChecker.destroy();
        }
        removeAllViews();
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
    }
}
