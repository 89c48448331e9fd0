/*
 * Serves a native ad whose content comes entirely from JSON in the line item's server extras, so
 * loading makes no network request. The constructor parses that JSON once into a NativeData
 * holder, and loadAd and isReady only report whether parsing produced one. getAdView copies the
 * parsed fields into the supplied layout and registers an interaction listener. On impression that
 * listener fires the impression tracking URL, and on click it passes the click tracking URL to a
 * URL handler, both after macro substitution. mData is set only in the constructor and is read by
 * every later step.
 */
package com.we.sdk.mediation.nativead;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.we.sdk.core.api.ad.nativead.layout.NativeAdLayout;
import com.we.sdk.core.api.listener.AdError;
import com.we.sdk.core.api.listener.InteractionListener;
import com.we.sdk.core.api.model.ILineItem;
import com.we.sdk.core.api.utils.LogUtil;
import com.we.sdk.core.custom.CustomNative;
import com.we.sdk.core.internal.creative.web.UrlAction;
import com.we.sdk.core.internal.creative.web.UrlHandler;
import com.we.sdk.exchange.inner.vast.VastTracker;
import com.we.sdk.mediation.helper.CreativeHelper;

import org.json.JSONObject;

public class CreativeNative extends CustomNative {

    /**
     * Null when the server extras carried no native JSON; loadAd, isReady and getAdView all depend
     * on it.
     */
    private NativeData mData;

    private Context mContext;

    public CreativeNative(Context context, ILineItem lineItem) {
        super(context, lineItem);
        mContext = context;
        // Only a non-null JSON object from CreativeHelper is parsed; otherwise mData stays null
        // and loading fails later.
        JSONObject jsonObject = CreativeHelper.getNativeJson(lineItem.getServerExtras());
        if (jsonObject != null) {
            mData = NativeData.fromJson(jsonObject);
        }
    }

    @Override
    protected void loadAd() {
        // Loading finishes synchronously because the data was already parsed in the constructor.
        if (mData != null) {
            getAdListener().onAdLoaded();
        } else {
            getAdListener().onAdFailedToLoad(AdError.INTERNAL_ERROR().appendError("Material Native Json Is Null"));
        }
    }

    @Override
    public boolean isReady() {
        return mData != null;
    }

    @Override
    protected View getAdView(NativeAdLayout nativeAdLayout) {
        // Precondition: loadAd reported success, since mData is used without a null check. Fields
        // absent from the JSON arrive here as empty strings.
        nativeAdLayout.setTitle(mData.getTitle());
        nativeAdLayout.setBody(mData.getDesc());
        nativeAdLayout.setCallToAction(mData.getCallToAction());
        nativeAdLayout.setIcon(mData.getIconUrl());
        nativeAdLayout.setMedia(mData.getImageUrl());
        // The layout receives a number, not the stored string; getRating turns bad or empty input
        // into 0.
        nativeAdLayout.setRating(mData.getRating());
        nativeAdLayout.setAdvertiser(mData.getAdvertiser());

        // Clicks and impressions on the registered views and view list are reported through this
        // listener.
        registerViewForInteraction(nativeAdLayout.getRegisterView(), nativeAdLayout.getRegisterViewList(), new com.we.sdk.core.api.listener.InteractionListener() {
            @Override
            public void onImpression() {
                // The host listener hears of the impression before the tracking URL is fired.
                getAdListener().onAdShown();
                String url = mData.getImpTrackUrl();
                LogUtil.d(TAG, "impTrackUrl: " + url);
                // Macros in the tracking URL are filled in for this context before firing; the URL
                // is logged both before and after substitution.
                url = CreativeHelper.replaceMacro(mContext, url);
                LogUtil.d(TAG, "replace Macros: " + url);
                VastTracker.fireTrackingUrl(mContext, url);
            }

            @Override
            public void onClick() {
                String url = mData.getClickTrackUrl();
                LogUtil.d(TAG, "clickTrackUrl: " + url);
                url = CreativeHelper.replaceMacro(mContext, url);
                LogUtil.d(TAG, "replace Macros: " + url);
                // The click URL goes to a UrlHandler that allows every supported action; success
                // only produces a log line.
                new UrlHandler.Builder().setActions(UrlHandler.SUPPORTED_ACTIONS).setUrlListener(new UrlHandler.UrlResultListener() {
                    @Override
                    public void urlHandlingSucceeded(@NonNull String url, @NonNull UrlAction urlAction) {
                        LogUtil.d(TAG, "handle click success");
                    }

                    @Override
                    public void urlHandlingFailed(@NonNull String url, @NonNull UrlAction lastFailedUrlAction) {
                        // do nothing for now
                    }
                }).build().handleUrl(mContext, url);
                // onAdClicked is reported straight after handleUrl is called, whatever the
                // handler's outcome.
                getAdListener().onAdClicked();
            }
        });

        // The layout's root view is returned as the ad view, not the registered view.
        return nativeAdLayout.getRootLayout();
    }

    @Override
    protected void destroy() {

    }

    /**
     * Holds the string fields read from the native JSON, keyed by the constants below, and is not
     * changed after fromJson fills it.
     */
    private static class NativeData {
        private static final String KEY_TITLE = "title";
        private static final String KEY_DESC = "desc";
        private static final String KEY_CTA = "cta";
        private static final String KEY_IMAGE = "image";
        private static final String KEY_ICON = "icon";
        private static final String KEY_RATING = "rating";
        private static final String KEY_ADVERTISER = "advertiser";
        // track
        private static final String KEY_IMP_TRACK = "imp_track";
        private static final String KEY_CLICK_TRACK = "click_track";

        private String mTitile;
        private String mDesc;
        private String mCallToAction;
        private String mImageUrl;
        private String mIconUrl;
        private String mRating;
        private String mAdvertiser;
        private String mImpTrackUrl;
        private String mClickTrackUrl;

        /**
         * get custom event native data from json
         */
        public static NativeData fromJson(JSONObject jsonObject) {
            NativeData nativeData = new NativeData();
            nativeData.mTitile = jsonObject.optString(KEY_TITLE);
            nativeData.mDesc = jsonObject.optString(KEY_DESC);
            nativeData.mCallToAction = jsonObject.optString(KEY_CTA);
            nativeData.mImageUrl = jsonObject.optString(KEY_IMAGE);
            nativeData.mIconUrl = jsonObject.optString(KEY_ICON);
            nativeData.mRating = jsonObject.optString(KEY_RATING);
            nativeData.mAdvertiser = jsonObject.optString(KEY_ADVERTISER);

            nativeData.mImpTrackUrl = jsonObject.optString(KEY_IMP_TRACK);
            nativeData.mClickTrackUrl = jsonObject.optString(KEY_CLICK_TRACK);

            return nativeData;
        }

        String getTitle() {
            return mTitile;
        }

        String getDesc() {
            return mDesc;
        }

        String getCallToAction() {
            return mCallToAction;
        }

        String getImageUrl() {
            return mImageUrl;
        }

        String getIconUrl() {
            return mIconUrl;
        }

        /**
         * Trims the stored rating and parses it, so " 4.5 " gives 4.5, while an empty string or
         * non-numeric text such as "five" gives 0.
         */
        double getRating() {
            if (!TextUtils.isEmpty(mRating)) {
                try {
                    return Double.valueOf(mRating.trim());
                } catch (NumberFormatException e) {
                    return 0;
                }
            } else {
                return 0;
            }
        }

        String getAdvertiser() {
            return mAdvertiser;
        }

        String getImpTrackUrl() {
            return mImpTrackUrl;
        }

        String getClickTrackUrl() {
            return mClickTrackUrl;
        }
    }
}
