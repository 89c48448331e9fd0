/*
 * Serves a rewarded video from a VAST XML document carried in the line item's server extras. The
 * constructor substitutes macros, takes a parsed VastAd from VastCache or parses a new one, caches
 * it, and starts the video download at once. loadAd answers immediately if the download has
 * finished; otherwise it sets a flag so the download callback gives the answer. show registers a
 * forwarding listener with VastEventDispatcher under the XML string and starts VastActivity with
 * that string.
 */
package com.we.sdk.mediation.rewardedvideo;

import android.content.Context;

import com.we.sdk.core.api.ad.RewardedVideoAd;
import com.we.sdk.core.api.listener.AdError;
import com.we.sdk.core.api.listener.RewardedVideoAdListener;
import com.we.sdk.core.api.model.ILineItem;
import com.we.sdk.core.api.utils.LogUtil;
import com.we.sdk.core.custom.CustomRewardedVideo;
import com.we.sdk.core.internal.creative.vast.VastAd;
import com.we.sdk.core.internal.creative.vast.VastActivity;
import com.we.sdk.core.internal.creative.vast.VastCache;
import com.we.sdk.core.internal.creative.vast.VastEventDispatcher;
import com.we.sdk.core.internal.creative.vast.model.VastDocument;
import com.we.sdk.core.internal.creative.vast.parser.VastParser;
import com.we.sdk.exchange.inner.vast.cache.VideoDownloader;
import com.we.sdk.mediation.helper.CreativeHelper;

public class CreativeRewardedVideo extends CustomRewardedVideo {

    /**
     * The macro-replaced XML, also used as the key for VastCache and VastEventDispatcher.
     */
    private String mVastXml;

    private Context mContext;

    private boolean mIsVastValid;

    private boolean mIsVideoDownloading;
    /**
     * Set by loadAd while the download runs, so the download callback knows a load result is still
     * owed; cleared once that result is sent.
     */
    private boolean mWaitVastDownload;

    private boolean mVastVideoDownloaded;

    private RewardedVideoAdListener mListener;

    public CreativeRewardedVideo(Context context, ILineItem lineItem) {
        super(context, lineItem);
        mContext = context;

        mVastXml = CreativeHelper.getRewardedVideoVast(lineItem.getServerExtras());

        LogUtil.d(TAG, "vast: " + mVastXml);
        mVastXml = CreativeHelper.replaceMacro(context, mVastXml);
        LogUtil.d(TAG, "replace Macros: " + mVastXml);

        // A cache hit skips parsing; a miss parses the XML and keeps the ad only if the document
        // is valid.
        VastAd vastAd = VastCache.getInstance().get(mVastXml);
        if (vastAd == null) {
            VastDocument document = VastParser.parse(mVastXml);
            if (document != null && document.isValid()) {
                vastAd = VastAd.fromDocument(context, document);
            }
        }

        if (vastAd != null) {
            mIsVastValid = true;
            // The ad is put into the cache on both a hit and a miss, so a hit rewrites the same
            // entry.
            VastCache.getInstance().put(mVastXml, vastAd);

            // download video
            mIsVideoDownloading = true;
            VideoDownloader.download(context, vastAd.getMediaFile().getMediaUrl(), new VideoDownloader.DownloadListener() {
                @Override
                public void onComplete(boolean success) {
                    // Once this has run, loadAd answers immediately from mVastVideoDownloaded.
                    mIsVideoDownloading = false;

                    if (success) {
                        mVastVideoDownloaded = true;
                        // The host is notified here only if loadAd was already waiting; otherwise
                        // the result is kept for a later loadAd.
                        if (mWaitVastDownload) {
                            mWaitVastDownload = false;
                            getAdListener().onAdLoaded();
                        }
                    } else {
                        if (mWaitVastDownload) {
                            mWaitVastDownload = false;
                            getAdListener().onAdFailedToLoad(AdError.INTERNAL_ERROR().appendError("Video Download Failed"));
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void loadAd() {
        // There are three outcomes: invalid VAST fails at once, a running download defers the
        // answer to the download callback, and a finished download answers from its result. For
        // example, loadAd during the download sets mWaitVastDownload, and a later successful
        // download then calls onAdLoaded.
        if (mIsVastValid) {
            if (mIsVideoDownloading) {
                // wait until download video done
                mWaitVastDownload = true;
            } else {
                if (mVastVideoDownloaded) {
                    getAdListener().onAdLoaded();
                } else {
                    getAdListener().onAdFailedToLoad(AdError.INTERNAL_ERROR().appendError("Video Download Failed"));
                }
            }
        } else {
            getAdListener().onAdFailedToLoad(AdError.INTERNAL_ERROR().appendError("Vast Is InValid"));
        }
    }

    @Override
    protected boolean isReady() {
        // Both must hold, so valid VAST whose download failed or is still running is not ready.
        return mIsVastValid && mVastVideoDownloaded;
    }

    @Override
    protected void show() {
        // The forwarding listener is built once and reused by later show calls.
        if (mListener == null) {
            mListener = new RewardedVideoAdListener() {
                // Load results reach the host through loadAd and the download callback, not
                // through this listener.
                @Override
                public void onAdLoaded() {

                }

                @Override
                public void onVideoStarted() {
                    getAdListener().onVideoStarted();
                }

                @Override
                public void onVideoCompleted() {
                    getAdListener().onVideoCompleted();
                }

                @Override
                public void onRewarded(RewardedVideoAd.RewardItem item) {
                    getAdListener().onRewarded(item);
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

                    // Closing unregisters the listener under this XML key, so later events for
                    // that key no longer reach this instance.
                    VastEventDispatcher.getInstance().unregister(mVastXml);
                }

                @Override
                public void onAdFailedToLoad(AdError e) {

                }

                @Override
                public void onRewardFailed() {

                }
            };
        }
        // Registered before the activity starts, so events dispatched under this XML key reach the
        // listener; the activity is given only the key and the context.
        VastEventDispatcher.getInstance().register(mVastXml, mListener);

        VastActivity.start(mContext, mVastXml);
    }

    @Override
    protected void destroy() {
        // Also unregisters here, which covers an ad that is destroyed without being closed.
        VastEventDispatcher.getInstance().unregister(mVastXml);
    }
}
