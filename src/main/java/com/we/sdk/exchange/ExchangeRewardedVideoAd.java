/*
 * Loads a rewarded video in three steps. DspMob fetches the answer, VastParser checks its vast,
 * and VideoDownloader fetches the media file; only then does onAdLoaded fire and isReady become
 * true. The parsed VastAd goes into VastCache and the event listener into VastEventDispatcher,
 * both keyed by the raw vast XML string. VastActivity receives that same string, so it links
 * player, cache and callbacks. show registers the listener, clears the ready flag and starts the
 * player. Closing the ad or calling destroy unregisters the listener.
 */
package com.we.sdk.exchange;

import android.content.Context;

import com.we.sdk.core.api.listener.SimpleRewardedVideoAdListener;
import com.we.sdk.core.internal.creative.vast.VastActivity;
import com.we.sdk.core.internal.creative.vast.VastAd;
import com.we.sdk.core.internal.creative.vast.VastCache;
import com.we.sdk.core.internal.creative.vast.VastEventDispatcher;
import com.we.sdk.core.internal.creative.vast.model.VastDocument;
import com.we.sdk.core.internal.creative.vast.parser.VastParser;
import com.we.sdk.exchange.inner.vast.VastTracker;
import com.we.sdk.exchange.inner.vast.cache.VideoDownloader;

import org.json.JSONObject;

/**
 * A rewarded video bought from the exchange: the answer's vast is parsed, its video downloaded,
 * and the ad played by the SDK's VAST player. Shown fires imp_track, a click fires click_track.
 * The exchange reports started and completed; it gives no reward.
 */
public class ExchangeRewardedVideoAd {
    private Context mContext;
    private float mBidFloor;
    private ExchangeRewardedVideoAdListener mListener;
    private String mVastXml;
    private String mImpTrack;
    private String mClickTrack;
    private boolean mReady;

    public ExchangeRewardedVideoAd(Context context) {
        mContext = context;
    }

    public void setBidFloor(float bidFloor) {
        mBidFloor = bidFloor;
    }

    public void setListener(ExchangeRewardedVideoAdListener listener) {
        mListener = listener;
    }

    public void load() {
        // Cleared at the start so that, while a reload is in flight, the previous ad is not
        // reported ready.
        mReady = false;
        DspMob.requestAd("rewarded", null, mBidFloor, new DspMob.AdCallback() {
            @Override
            public void onAd(JSONObject ad) {
                mVastXml = ad.optString("vast");
                // Kept in fields because the listener registered later in show fires them.
                mImpTrack = ad.optString("imp_track");
                mClickTrack = ad.optString("click_track");
                VastDocument document = VastParser.parse(mVastXml);
                // A missing or invalid document fails with code 0 before anything is cached or
                // downloaded.
                if (document == null || !document.isValid()) {
                    mListener.onAdFailedToLoad(new ExchangeAdError(ExchangeAdError.ERROR_CODE_INTERNAL_ERROR, "Vast Is InValid"));
                    return;
                }
                VastAd vastAd = VastAd.fromDocument(mContext, document);
                // The key is the full vast XML. show and destroy use the same string to register
                // and unregister events.
                VastCache.getInstance().put(mVastXml, vastAd);
                VideoDownloader.download(mContext, vastAd.getMediaFile().getMediaUrl(), new VideoDownloader.DownloadListener() {
                    @Override
                    public void onComplete(boolean success) {
                        // Readiness follows the download result, so a failed download leaves
                        // isReady false.
                        mReady = success;
                        if (success) {
                            mListener.onAdLoaded();
                        } else {
                            mListener.onAdFailedToLoad(new ExchangeAdError(ExchangeAdError.ERROR_CODE_INTERNAL_ERROR, "Video Download Failed"));
                        }
                    }
                });
            }

            @Override
            public void onError(ExchangeAdError error) {
                mListener.onAdFailedToLoad(error);
            }
        });
    }

    public boolean isReady() {
        return mReady;
    }

    public void show() {
        VastEventDispatcher.getInstance().register(mVastXml, new SimpleRewardedVideoAdListener() {
            @Override
            public void onAdShown() {
                VastTracker.fireTrackingUrl(mContext, mImpTrack);
                mListener.onAdShown();
            }

            @Override
            public void onAdClicked() {
                VastTracker.fireTrackingUrl(mContext, mClickTrack);
                mListener.onAdClicked();
            }

            @Override
            public void onAdClosed() {
                // Unregistering on close drops this key's listener, so a later show registers
                // afresh.
                VastEventDispatcher.getInstance().unregister(mVastXml);
                mListener.onAdClosed();
            }

            @Override
            public void onVideoStarted() {
                mListener.onVideoStart();
            }

            @Override
            public void onVideoCompleted() {
                mListener.onVideoCompleted();
            }
        });
        // Cleared before playback, so each load allows one show; load again for another.
        mReady = false;
        VastActivity.start(mContext, mVastXml);
    }

    public void destroy() {
        // mVastXml stays null until an answer arrives, and then nothing has been registered.
        if (mVastXml != null) {
            VastEventDispatcher.getInstance().unregister(mVastXml);
        }
    }
}
