/*
 * Asks DspMob for a native ad and wraps the answer's native object in NativeAdData, whose getters
 * read fields from that JSON when called. The app renders the fields and then calls
 * registerViewForInteraction. An InteractionChecker watches the root view for an impression, which
 * fires imp_track. The given views are watched for clicks, which open click_track through
 * UrlHandler. destroy releases the checker of the most recent data.
 */
package com.we.sdk.exchange;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.we.sdk.core.api.ad.interaction.InteractionChecker;
import com.we.sdk.core.api.ad.interaction.SimpleImpressionListener;
import com.we.sdk.core.internal.creative.web.UrlHandler;
import com.we.sdk.exchange.inner.vast.VastTracker;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A native ad bought from the exchange: the answer's native object holds title, desc, cta, icon,
 * image, rating and advertiser. On screen its imp_track is fired; a click opens its click_track
 * (which leads to the landing page) through UrlHandler.
 */
public class ExchangeNativeAd {
    private Context mContext;
    private float mBidFloor;
    private NativeAdListener mListener;
    private NativeAdData mData;

    public ExchangeNativeAd(Context context) {
        mContext = context;
    }

    public void setBidFloor(float bidFloor) {
        mBidFloor = bidFloor;
    }

    public void setListener(NativeAdListener listener) {
        mListener = listener;
    }

    public void load() {
        DspMob.requestAd("native", null, mBidFloor, new DspMob.AdCallback() {
            @Override
            public void onAd(JSONObject ad) {
                JSONObject json = ad.optJSONObject("native");
                if (json == null) {
                    // An answer without a native object fails with internal error code 0.
                    mListener.onAdFailedToLoad(new ExchangeAdError(ExchangeAdError.ERROR_CODE_INTERNAL_ERROR, "Native Json Is Null"));
                } else {
                    // The tracking URLs come from the answer's top level, not from inside the
                    // native object.
                    mData = new NativeAdData(mContext, json, ad.optString("imp_track"), ad.optString("click_track"));
                    mListener.onAdLoaded(mData);
                }
            }

            @Override
            public void onError(ExchangeAdError error) {
                mListener.onAdFailedToLoad(error);
            }
        });
    }

    public void destroy() {
        // Reaches the nested class's private checker, which Java allows from the enclosing class.
        // The checker is null until registerViewForInteraction runs.
        if (mData != null && mData.mChecker != null) {
            mData.mChecker.destroy();
        }
    }

    public static class NativeAdData {
        private Context mContext;
        private JSONObject mJson;
        private String mImpTrack;
        private String mClickTrack;
        private InteractionChecker mChecker;

        NativeAdData(Context context, JSONObject json, String impTrack, String clickTrack) {
            mContext = context;
            mJson = json;
            mImpTrack = impTrack;
            mClickTrack = clickTrack;
        }

        /**
         * optString returns an empty string for a missing field, so these getters give "" rather
         * than null.
         */
        public String getTitle() {
            return mJson.optString("title");
        }

        public String getDesc() {
            return mJson.optString("desc");
        }

        public String getCallToAction() {
            return mJson.optString("cta");
        }

        public String getIconUrl() {
            return mJson.optString("icon");
        }

        public String getImageUrl() {
            return mJson.optString("image");
        }

        public String getAdvertiser() {
            return mJson.optString("advertiser");
        }

        public double getRating() {
            // A missing or non-numeric rating reads as 0.
            return mJson.optDouble("rating", 0);
        }

        public void registerViewForInteraction(View view, ArrayList<View> views, final InteractionListener listener) {
            // A new checker is made on each call, and only the most recently created one is stored
            // for destroy.
            mChecker = new InteractionChecker(mContext);
            // Impressions are tracked only when the root is a ViewGroup; a plain View still gets
            // click handling below.
            if (view instanceof ViewGroup) {
                mChecker.checkImpression((ViewGroup) view, new SimpleImpressionListener() {
                    @Override
                    public void onImpression() {
                        VastTracker.fireTrackingUrl(mContext, mImpTrack);
                        listener.onImpression();
                    }
                });
            }
            mChecker.checkClick(view, views, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike the banner, click_track is not fired in the background: it is opened
                    // as the destination through UrlHandler, and the listener is told afterwards.
                    new UrlHandler.Builder().setActions(UrlHandler.SUPPORTED_ACTIONS).build().handleUrl(mContext, mClickTrack);
                    listener.onClicked();
                }
            });
        }
    }
}
