/*
 * Asks DspMob for an interstitial and preloads its html into an InterstitialView. The view is
 * stored in InterstitialCache, keyed by the html string itself. show later starts
 * InterstitialActivity with that same string, which ties the activity to the preloaded view. The
 * expected order is request, then wait for onAdLoaded, then show. The view reports shown and
 * closed events, and shown fires imp_track; a click fires click_track.
 */
package com.we.sdk.exchange;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.we.sdk.core.internal.creative.Orientation;
import com.we.sdk.core.internal.creative.interstitial.InterstitialActivity;
import com.we.sdk.core.internal.creative.interstitial.InterstitialCache;
import com.we.sdk.core.internal.creative.interstitial.InterstitialView;
import com.we.sdk.core.internal.creative.web.UrlHandler;
import com.we.sdk.exchange.inner.vast.VastTracker;

import org.json.JSONObject;

/**
 * An interstitial bought from the exchange: the answer's html is loaded into an InterstitialView
 * and shown full screen by InterstitialActivity. Shown fires imp_track, a click fires click_track.
 */
public class ExchangeInterstitialAd {
    private Context mContext;
    private float mBidFloor;
    private ExchangeAdListener mListener;
    private String mHtml;

    public ExchangeInterstitialAd(Context context) {
        mContext = context;
    }

    public void setBidFloor(float bidFloor) {
        mBidFloor = bidFloor;
    }

    public void setListener(ExchangeAdListener listener) {
        mListener = listener;
    }

    public void request() {
        // Interstitials send no size, so no w or h parameter goes to the exchange.
        DspMob.requestAd("interstitial", null, mBidFloor, new DspMob.AdCallback() {
            @Override
            public void onAd(JSONObject ad) {
                String html = ad.optString("html");
                if (TextUtils.isEmpty(html)) {
                    // An answer without html fails with code 0 and never reaches load.
                    mListener.onAdFailedToLoad(new ExchangeAdError(ExchangeAdError.ERROR_CODE_INTERNAL_ERROR, "Html Is Empty"));
                } else {
                    load(html, ad.optString("imp_track"), ad.optString("click_track"));
                }
            }

            @Override
            public void onError(ExchangeAdError error) {
                mListener.onAdFailedToLoad(error);
            }
        });
    }

    private void load(String html, final String impTrack, final String clickTrack) {
        // Kept as the cache key for show. It stays null until an answer with html arrives.
        mHtml = html;
        InterstitialView view = new InterstitialView(mContext);
        view.setAdLoadListener(new UrlHandler.PageLoadListener() {
            @Override
            public void onFinishLoad() {
                mListener.onAdLoaded();
            }

            @Override
            public void onFailLoad(int errorCode, String errorMessage) {
                mListener.onAdFailedToLoad(new ExchangeAdError(errorCode, errorMessage));
            }
        });
        view.setAdClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VastTracker.fireTrackingUrl(mContext, clickTrack);
                mListener.onAdClicked();
            }
        });
        // Shown and close events come from the InterstitialView as the activity displays and
        // dismisses it, not from this class.
        view.setAdShownListener(new InterstitialView.AdShownListener() {
            @Override
            public void onShown() {
                VastTracker.fireTrackingUrl(mContext, impTrack);
                mListener.onAdShown();
            }

            @Override
            public void onClose() {
                mListener.onAdClosed();
            }
        });
        // Cached before loading starts, under the html as the key. Two ads whose html is identical
        // use the same key.
        InterstitialCache.getInstance().put(html, view);
        view.loadHtml(html);
    }

    public void show() {
        // Passes the same html string that keys InterstitialCache. Orientation is left undefined.
        InterstitialActivity.start(mContext, mHtml, Orientation.UNDEFINED);
    }

    public void destroy() {
    }
}
