/*
 * Serves an interstitial from creative carried in a line item's server extras, either as HTML
 * shown in a cached web view or as VAST video. The constructor picks the format: non-empty HTML
 * after macro expansion wins; otherwise a non-empty VAST document is parsed and its video download
 * starts at once. Flags written by the constructor and by the download callback decide what loadAd
 * reports. show either opens the HTML activity, or registers a listener with the VAST event
 * dispatcher under the VAST XML before opening the video activity. Impressions are tracked from
 * the "imp_track" extra when either format reports it was shown.
 */
package com.we.sdk.mediation.interstitial;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.we.sdk.core.api.ad.RewardedVideoAd;
import com.we.sdk.core.api.listener.AdError;
import com.we.sdk.core.api.listener.RewardedVideoAdListener;
import com.we.sdk.core.api.model.ILineItem;
import com.we.sdk.core.api.utils.LogUtil;
import com.we.sdk.core.custom.CustomInterstitial;
import com.we.sdk.core.internal.creative.interstitial.InterstitialActivity;
import com.we.sdk.core.internal.creative.interstitial.InterstitialCache;
import com.we.sdk.core.internal.creative.interstitial.InterstitialView;
import com.we.sdk.core.internal.creative.vast.VastActivity;
import com.we.sdk.core.internal.creative.vast.VastCache;
import com.we.sdk.core.internal.creative.vast.VastAd;
import com.we.sdk.core.internal.creative.vast.VastEventDispatcher;
import com.we.sdk.core.internal.creative.vast.model.VastDocument;
import com.we.sdk.core.internal.creative.vast.parser.VastParser;
import com.we.sdk.core.internal.creative.web.UrlHandler;
import com.we.sdk.exchange.inner.vast.VastTracker;
import com.we.sdk.exchange.inner.vast.cache.VideoDownloader;
import com.we.sdk.mediation.helper.CreativeHelper;

public class CreativeInterstitial extends CustomInterstitial {

    private Context mContext;
    private ILineItem mLineItem;

    private String mHtml;
    private String mVastXml;
    private boolean mIsVast;

    /**
     * Download state. Valid is set once a VAST ad is parsed or found in the cache. Downloading
     * covers the span from starting the download to its callback, and downloaded records success.
     * Wait marks a loadAd that arrived mid-download and still expects a load result.
     */
    private boolean mIsVastValid;
    private boolean mIsVideoDownloading;
    private boolean mVastVideoDownloaded;
    private boolean mWaitVastDownload;

    /**
     * Created on the first VAST show and reused for later shows; only shown, clicked and closed
     * events are forwarded from it.
     */
    private RewardedVideoAdListener mListener;

    public CreativeInterstitial(Context context, ILineItem lineItem) {
        super(context, lineItem);
        mContext = context;
        mLineItem = lineItem;
        //获取html
        mHtml = CreativeHelper.getInterstitialHtml(lineItem.getServerExtras());
        LogUtil.d(TAG, "html: " + mHtml);
        //替换Macro
        mHtml = CreativeHelper.replaceMacro(context, mHtml);
        LogUtil.d(TAG, "replace macro: " + mHtml);
        //检测html是否有效
        if (!TextUtils.isEmpty(mHtml)) {
            LogUtil.d(TAG, "isHtml");
            return;
        }
        //素材不是html，获取vast
        mVastXml = CreativeHelper.getInterstitialVast(lineItem.getServerExtras());
        LogUtil.d(TAG, "vast: " + mVastXml);
        //替换Macro
        mVastXml = CreativeHelper.replaceMacro(context, mVastXml);
        LogUtil.d(TAG, "replace macro: " + mVastXml);
        if (!TextUtils.isEmpty(mVastXml)) {
            mIsVast = true;
            LogUtil.d(TAG, "isVast");
            initWithVast();
        }
    }

    /**
     * Web views are cached under the exact HTML string, so a later load of identical creative
     * skips creating a view and only reloads the markup. Success or failure arrives asynchronously
     * through the page load listener, with failure codes mapped by CreativeHelper.getAdError.
     */
    private void loadWithHtml() {
        //判断是否已经加载过此Html的WebView，如果有使用缓存，则只需要加载数据
        InterstitialView webView = InterstitialCache.getInstance().get(mHtml);
        if (webView == null) {
            LogUtil.d(TAG, "create WebView");
            webView = new InterstitialView(mContext);
            InterstitialCache.getInstance().put(mHtml, webView);
        } else {
            LogUtil.d(TAG, "has Cached WebView");
        }
        // the listeners are this adapter's, also on a cached view that an earlier adapter built
        webView.setAdClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getAdListener().onAdClicked();
                LogUtil.d(TAG, "onClick");
            }
        });
        webView.setAdLoadListener(new UrlHandler.PageLoadListener() {
            @Override
            public void onFinishLoad() {
                getAdListener().onAdLoaded();
            }

            @Override
            public void onFailLoad(int errorCode, String desc) {
                getAdListener().onAdFailedToLoad(CreativeHelper.getAdError(errorCode, desc));
            }
        });
        webView.setAdShownListener(new InterstitialView.AdShownListener() {
            @Override
            public void onShown() {
                getAdListener().onAdShown();
                trackImp(mLineItem);
                LogUtil.d(TAG, "onShown");
            }

            @Override
            public void onClose() {
                getAdListener().onAdClosed();
                LogUtil.d(TAG, "onClose");
            }
        });
        webView.loadHtml(mHtml);
    }

    /**
     * Uses a parsed ad cached under the same VAST XML, or else parses the XML. A null or invalid
     * document leaves mIsVastValid false, and loadAd then reports "Vast Is InValid". The result is
     * written back to the cache even when it came from there.
     */
    private void initWithVast() {
        VastAd vastConfig = VastCache.getInstance().get(mVastXml);
        if (vastConfig == null) {
            LogUtil.d(TAG, "parse VastConfig");
            VastDocument vastDocument = VastParser.parse(mVastXml);
            if (vastDocument != null && vastDocument.isValid()) {
                vastConfig = VastAd.fromDocument(mContext, vastDocument);
            }
        } else {
            LogUtil.d(TAG, "has Cached VastConfig");
        }
        if (vastConfig != null) {
            LogUtil.d(TAG, "VastConfig Is Valid");
            mIsVastValid = true;
            //保存到缓存
            VastCache.getInstance().put(mVastXml, vastConfig);
            //开始下载视频
            mIsVideoDownloading = true;
            LogUtil.d(TAG, "Start Download Vast Video");
            // The download starts during construction, before loadAd, so loadAd may find it
            // already finished. The callback reports to the ad listener only when
            // mWaitVastDownload shows a load is pending; otherwise the outcome is only kept in the
            // flags.
            VideoDownloader.download(mContext, vastConfig.getMediaFile().getMediaUrl(), new VideoDownloader.DownloadListener() {
                @Override
                public void onComplete(boolean success) {
                    LogUtil.d(TAG, "Download Vast Video Completed, success: " + success);
                    mIsVideoDownloading = false;
                    if (success) {
                        mVastVideoDownloaded = true;
                        if (mWaitVastDownload) {
                            mWaitVastDownload = false;
                            //回调加载成功
                            getAdListener().onAdLoaded();
                        }
                    } else {
                        if (mWaitVastDownload) {
                            mWaitVastDownload = false;
                            //回调加载失败
                            getAdListener().onAdFailedToLoad(AdError.INTERNAL_ERROR().appendError("Video Download Failed"));
                        }
                    }
                }
            });
        } else {
            LogUtil.d(TAG, "VastConfig Is Null");
        }
    }

    /**
     * For VAST, the result depends on when this runs relative to the download. While the download
     * is running, it defers through mWaitVastDownload and the callback reports. Afterwards, it
     * reports success or "Video Download Failed" at once. For HTML, the web view reports
     * asynchronously.
     */
    @Override
    protected void loadAd() {
        if (!mIsVast) {
            loadWithHtml();
        } else {
            if (mIsVastValid) {
                if (mIsVideoDownloading) {
                    mWaitVastDownload = true;
                } else {
                    if (mVastVideoDownloaded) {
                        //返回加载成功
                        getAdListener().onAdLoaded();
                    } else {
                        //返回加载失败
                        getAdListener().onAdFailedToLoad(AdError.INTERNAL_ERROR().appendError("Video Download Failed"));
                    }
                }
            } else {
                //返回加载失败
                getAdListener().onAdFailedToLoad(AdError.INTERNAL_ERROR().appendError("Vast Is InValid"));
            }
        }
    }

    /**
     * An HTML ad counts as ready without waiting for its page load. A VAST ad counts as ready only
     * after a valid document's video has downloaded.
     */
    @Override
    protected boolean isReady() {
        return !mIsVast || (mIsVastValid && mVastVideoDownloaded);
    }

    @Override
    protected void show() {
        if (!mIsVast) {
            InterstitialActivity.start(mContext, mHtml, CreativeHelper.getInterstitialOrientation(mLineItem.getServerExtras()));
        } else {
            if (mListener == null) {
                mListener = new RewardedVideoAdListener() {
                    @Override
                    public void onAdLoaded() {

                    }

                    @Override
                    public void onAdFailedToLoad(AdError error) {

                    }

                    @Override
                    public void onAdShown() {
                        getAdListener().onAdShown();
                        trackImp(mLineItem);
                    }

                    @Override
                    public void onAdClicked() {
                        getAdListener().onAdClicked();
                    }

                    @Override
                    public void onAdClosed() {
                        getAdListener().onAdClosed();
                        //删除监听
                        VastEventDispatcher.getInstance().unregister(mVastXml);
                    }

                    @Override
                    public void onVideoStarted() {

                    }

                    @Override
                    public void onVideoCompleted() {

                    }

                    @Override
                    public void onRewarded(RewardedVideoAd.RewardItem item) {

                    }

                    @Override
                    public void onRewardFailed() {

                    }
                };
            }
            //注册监听
            VastEventDispatcher.getInstance().register(mVastXml, mListener);
            // The listener is registered under the same XML key that is passed to the video
            // activity, before the activity starts. onAdClosed removes it again.
            VastActivity.start(mContext, mVastXml);
        }
    }

    /**
     * Reads the interstitial impression URL, expands its macros, and fires it only when the result
     * is non-empty. Both the HTML and the VAST shown callbacks call this.
     */
    private void trackImp(ILineItem lineItem) {
        String impTrack = CreativeHelper.getInterstitialImpTrack(lineItem.getServerExtras());
        LogUtil.d(TAG, "impTrack: " + impTrack);
        impTrack = CreativeHelper.replaceMacro(mContext, impTrack);
        LogUtil.d(TAG, "replace Macro: " + impTrack);
        if (!TextUtils.isEmpty(impTrack)) {
            VastTracker.fireTrackingUrl(mContext, impTrack);
        }
    }

    /**
     * Only the VAST path registers with the dispatcher, so only it unregisters; this covers an ad
     * that was never closed. HTML web views stay in InterstitialCache.
     */
    @Override
    protected void destroy() {
        //删除监听
        if (mIsVast) {
            VastEventDispatcher.getInstance().unregister(mVastXml);
        }
    }
}
