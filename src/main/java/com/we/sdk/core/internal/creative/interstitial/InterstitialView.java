/*
 * A web ad view that also carries an AdShownListener. InterstitialActivity reads that listener to
 * report when the ad is shown and closed. The listener may be null, and the activity checks for
 * that.
 */
package com.we.sdk.core.internal.creative.interstitial;

import android.content.Context;

import com.we.sdk.core.internal.creative.web.WebAdView;

public class InterstitialView extends WebAdView {
    private InterstitialView.AdShownListener adShownListener;

    public InterstitialView(Context context) {
        super(context);
    }

    public void setAdShownListener(InterstitialView.AdShownListener adShownListener) {
        this.adShownListener = adShownListener;
    }

    public InterstitialView.AdShownListener getAdShownListener() {
        return this.adShownListener;
    }

    public interface AdShownListener {
        void onShown();
        void onClose();
    }
}
