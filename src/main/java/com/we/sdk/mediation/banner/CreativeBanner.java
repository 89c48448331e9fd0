/*
 * Shows a banner built from HTML carried in the line item's server extras, inside a WebAdView. The
 * constructor reads the HTML and replaces its macros once. loadAd wraps the web view in a centered
 * FrameLayout, loads the HTML, and reports loaded or failed to the ad listener. After a page load
 * finishes, impression tracking is registered on the container. An impression then fires the
 * tracking URL and reports the ad as shown.
 */
package com.we.sdk.mediation.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.we.sdk.core.api.listener.AdError;
import com.we.sdk.core.api.listener.ImpressionListener;
import com.we.sdk.core.api.model.ILineItem;
import com.we.sdk.core.api.utils.LogUtil;
import com.we.sdk.core.custom.CustomBanner;
import com.we.sdk.core.internal.creative.web.UrlHandler;
import com.we.sdk.core.internal.creative.web.WebAdView;
import com.we.sdk.exchange.inner.vast.VastTracker;
import com.we.sdk.mediation.helper.CreativeHelper;

public class CreativeBanner extends CustomBanner {
    private FrameLayout mContainer;
    private WebAdView mWebView;

    private Context mContext;
    private String mHtml;
    private ILineItem mLineItem;

    public CreativeBanner(Context context, ILineItem lineItem) {
        super(context, lineItem);

        mContext = context;
        mLineItem = lineItem;

        // Macros are replaced once, at construction, so every loadAd call loads the same HTML.
        mHtml = CreativeHelper.getBannerHtml(lineItem.getServerExtras());
        LogUtil.d(TAG, "html: " + mHtml);

        mHtml = CreativeHelper.replaceMacro(context, mHtml);
        LogUtil.d(TAG, "replace macro: " + mHtml);
    }

    /**
     * The tracking URL is read and its macros replaced at impression time, and an empty result
     * fires nothing.
     */
    private void trackImp(ILineItem lineItem) {
        String impTrack = CreativeHelper.getBannerImpTrack(lineItem.getServerExtras());
        LogUtil.d(TAG, "impTrack: " + impTrack);

        impTrack = CreativeHelper.replaceMacro(mContext, impTrack);
        LogUtil.d(TAG, "replace Macros: " + impTrack);

        if (!TextUtils.isEmpty(impTrack)) {
            VastTracker.fireTrackingUrl(mContext, impTrack);
        }
    }

    @Override
    protected void loadAd() {
        if (!TextUtils.isEmpty(mHtml)) {
            if (mContainer == null) {
                mContainer = new FrameLayout(mContext);
            }
            // The container and web view are built only once, so listeners are attached once and
            // later loadAd calls only reload the HTML.
            if (mWebView == null) {

                mWebView = new WebAdView(mContext);

                mWebView.setAdLoadListener(new UrlHandler.PageLoadListener() {
                    @Override
                    public void onFinishLoad() {
                        // onAdLoaded is reported first, and then impression registration is posted
                        // to the main thread.
                        getAdListener().onAdLoaded();

                        Handler h = new Handler(Looper.getMainLooper());
                        h.post(new Runnable() {
                            @Override
                            public void run() {
                                registerForImpression(mContainer, new ImpressionListener() {

                                    @Override
                                    public void onImpression() {
                                        // The tracking URL fires before onAdShown is reported.
                                        trackImp(mLineItem);
                                        getAdListener().onAdShown();
                                    }
                                });
                            }
                        });
                    }

                    @Override
                    public void onFailLoad(int errorCode, String errorMessage) {
                        getAdListener().onAdFailedToLoad(CreativeHelper.getAdError(errorCode, errorMessage));
                    }
                });

                mWebView.setAdClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        getAdListener().onAdClicked();
                    }
                });

                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(getWidth(), getHeight());
                params.gravity = Gravity.CENTER;
                mContainer.addView(mWebView, params);
            }
            mWebView.loadHtml(mHtml);
        } else {
            // Empty HTML fails the load without creating any view, and isReady reports false for
            // the same condition.
            getAdListener().onAdFailedToLoad(AdError.INTERNAL_ERROR().appendError("Html Is Empty"));
        }
    }

    @Override
    public View getAdView() {
        return mContainer;
    }

    @Override
    protected boolean isReady() {
        return !TextUtils.isEmpty(mHtml);
    }

    @Override
    protected void destroy() {
        // Only the children are removed; the container and web view references are kept.
        if (mContainer != null) {
            mContainer.removeAllViews();
        }
    }
}
