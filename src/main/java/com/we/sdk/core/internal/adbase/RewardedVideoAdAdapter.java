/*
 * Base for rewarded video adapters. A subclass loads and shows through its network and reports
 * events, including video start, completion, reward and reward failure, via the
 * RewardedVideoAdListener from getListener. Each event reaches a private notify method, which
 * updates the shared AdStatus or the shown flag and forwards the event, with the line item's
 * mediation id, to the RewardedVideoListener set by setAdListener. A main-looper handler runs
 * load, show and destroy work and carries two timeouts: 60 seconds after a load starts it reports
 * a TIMEOUT failure, and 90 seconds after a show starts it forces a close. A subclass may also
 * supply a lifecycle listener, which is registered with LifecycleManager when a load runs and
 * removed on destroy.
 */
package com.we.sdk.core.internal.adbase;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;

import com.we.sdk.core.api.ad.RewardedVideoAd;
import com.we.sdk.core.api.ad.lifecycle.LifecycleListener;
import com.we.sdk.core.api.listener.AdError;
import com.we.sdk.core.api.listener.RewardedVideoAdListener;
import com.we.sdk.core.api.model.ILineItem;
import com.we.sdk.core.api.tracker.WeSdkTracker;
import com.we.sdk.core.api.utils.LogUtil;
import com.we.sdk.core.internal.adconfig.LineItem;
import com.we.sdk.core.internal.callback.AdLoadListener;
import com.we.sdk.core.internal.callback.RewardedVideoListener;
import com.we.sdk.core.internal.lifecycle.LifecycleManager;
import com.we.sdk.core.internal.facade.RequestTracker;

import java.lang.ref.WeakReference;

/**
 * 激励视频广告适配器基类,开发者需要继承此类才能接入激励视频广告. 子类需要处理成功失败,展示,点击,关闭,视频开始播放,播放完成和奖励通知的派发
 *
 */
public abstract class RewardedVideoAdAdapter extends AdWrapper {
    /**
     * Delay between arming MSG_SET_FAILED and the TIMEOUT failure: 60 * 1000 = 60000 ms.
     */
    private static final int MAX_LOAD_TIME = 60 * 1000; //请求广告的超时时间 单位毫秒
    /**
     * Delay between arming MSG_SET_CLOSED and the forced notifyAdClosed: 90 * 1000 = 90000 ms.
     */
    private static final int MAX_SHOW_TIME = 90 * 1000;
    /**
     * Message codes handled by RewardTimeoutHandler. A load success or failure removes
     * MSG_SET_FAILED, a close removes MSG_SET_CLOSED, and destroy removes both.
     */
    private static final int MSG_SET_FAILED = 0x1001;
    private static final int MSG_SET_CLOSED = 0x1002;

    protected final String TAG = getClass().getSimpleName();
    private LineItem mLineItem;
    private AdStatus mStatus;
    /**
     * Outer listener that receives every event with the mediation id; setAdListener fills it and
     * requires the rewarded subtype of AdLoadListener.
     */
    private RewardedVideoListener mInnerAdListener;
    /**
     * Listener handed to subclasses; each callback, including the video and reward ones, forwards
     * to the matching notify method.
     */
    private RewardedVideoAdListener mAdListener;
    private Handler mUIHandler;
    /**
     * True between notifyAdShown and notifyAdClosed; innerShow refuses while it is set, so a
     * second show cannot start during playback.
     */
    private boolean mIsShown;
    /**
     * Obtained lazily from getLifecycleListener on the first load that runs, then kept for later
     * loads and for removal in innerDestroy.
     */
    private LifecycleListener mLifecycleListener;

    public RewardedVideoAdAdapter(Context context, ILineItem lineItem) {
        mLineItem = (LineItem) lineItem;
        mStatus = new AdStatus(mLineItem.getRequestTimeout(), mLineItem.getCacheTimeout(),
                mLineItem.getFreezeTime());
        mUIHandler = new RewardTimeoutHandler(this);
        LogUtil.d(TAG, "lineItem is " + mLineItem);
        mAdListener = new RewardedVideoAdListener() {
            @Override
            public void onAdLoaded() {
                notifyAdLoaded();
            }

            @Override
            public void onAdShown() {
                notifyAdShown();
            }

            @Override
            public void onAdClicked() {
                notifyAdClicked();
            }

            @Override
            public void onAdClosed() {
                notifyAdClosed();
            }

            @Override
            public void onAdFailedToLoad(AdError adError) {
                notifyAdLoadFailed(adError);
            }

            @Override
            public void onVideoStarted() {
                notifyVideoStart();
            }

            @Override
            public void onVideoCompleted() {
                notifyVideoCompleted();
            }

            @Override
            public void onRewarded(RewardedVideoAd.RewardItem rewardItem) {
                notifyRewarded(rewardItem);
            }

            @Override
            public void onRewardFailed() {
                notifyRewardFailed();
            }
        };

    }

    protected RewardedVideoAdListener getListener() {
        return mAdListener;
    }

    @Override
    public void updateLineItem(ILineItem newLineItem) {
        if (!mLineItem.equals(newLineItem)) {
            LogUtil.d(TAG, "updateLineItem: " + newLineItem.toString());
            mLineItem.copyFrom((LineItem) newLineItem);
        }
    }

    /**
     * 获取最后请求成功的lineItem
     */
    @Override
    public ILineItem getReadyLineItem() {
        return mLineItem;
    }

    @Override
    public void setAdListener(AdLoadListener listener) {
        // The cast throws ClassCastException unless the listener is a RewardedVideoListener, which
        // the video and reward callbacks need.
        mInnerAdListener = (RewardedVideoListener) listener;
    }

    @Override
    public boolean innerLoadAd() {
        if (canLoad()) {
            LogUtil.d(TAG, "loadAd");
            notifyAdLoading();
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // getLifecycleListener is asked only while none is held; the default
                        // returns null, so nothing is registered unless a subclass overrides it.
                        if (mLifecycleListener == null) {
                            mLifecycleListener = getLifecycleListener();
                        }

                        if (mLifecycleListener != null) {
                            LifecycleManager.getInstance().addListener(mLifecycleListener);
                        }
                        // Armed before loadAd so that a result reported synchronously inside
                        // loadAd can cancel it; if neither success nor failure arrives within
                        // 60000 ms, the handler reports a TIMEOUT failure.
                        mUIHandler.sendEmptyMessageDelayed(MSG_SET_FAILED, MAX_LOAD_TIME);
                        RewardedVideoAdAdapter.this.loadAd();
                    } catch (Exception | Error throwable) {
                        throwable.printStackTrace();
                        RewardedVideoAdAdapter.this.notifyAdLoadFailed(AdError.INTERNAL_ERROR().appendError(throwable.toString()));
                    }
                }
            });
            return true;
        }
        return false;
    }

    @Override
    public boolean innerCanLoad() {
        return canLoad();
    }

    private boolean canLoad() {
        return getStatus().canLoad();
    }

    @Override
    public boolean innerIsReady() {
        boolean adReady = false;
        try {
            adReady = isReady();
        } catch (Exception | Error throwable) {
            throwable.printStackTrace();
        }
        return getStatus().isReadyAvailable() && adReady;
    }

    @Override
    public AdStatus getStatus() {
        return mStatus;
    }

    /**
     * 展示激励视频广告
     */
    public void innerShow() {
        // Delegates with a null activity, so subclasses receive show(null).
        innerShow(null);
    }

    public void innerShow(@Nullable final Activity activity) {
        // Skipped silently when the ad is not ready or a previous show is still open; no event is
        // reported for a refused show.
        if (innerIsReady() && !mIsShown) {
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The close timeout is armed before show so that a synchronous close
                        // inside show can remove it. If show throws, the exception is only
                        // printed, and the timeout still forces a close after 90000 ms.
                        mUIHandler.sendEmptyMessageDelayed(MSG_SET_CLOSED, MAX_SHOW_TIME);
                        RewardedVideoAdAdapter.this.show(activity);
                    } catch (Exception | Error throwable) {
                        throwable.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void innerDestroy() {
        LogUtil.d(TAG, "destroy");
        // The lifecycle listener is removed immediately, while the timeout cleanup and the
        // subclass destroy run later on the main thread.
        LifecycleManager.getInstance().removeListener(mLifecycleListener);
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                // Both timeouts are cleared first, so neither a load failure nor a forced close is
                // reported after destroy.
                mUIHandler.removeMessages(MSG_SET_FAILED);
                mUIHandler.removeMessages(MSG_SET_CLOSED);
                try {
                    RewardedVideoAdAdapter.this.destroy();
                } catch (Exception | Error throwable) {
                    throwable.printStackTrace();
                }
            }
        });

    }

    public int getNetworkId() {
        return mLineItem.getNetwork().getNetworkId();
    }

    /**
     * 返回true表示该广告已就绪
     * 该方法可以在展示广告前添加额外判断
     */
    protected boolean isReady() {
        return true;
    }

    /**
     * 加载广告，请在该方法里面调用业务方SDK的loadAd方法。
     */
    protected abstract void loadAd();

    /**
     * 展示广告，请在该方法里面调用业务方SDK的show方法。
     */
    protected abstract void show();

    /**
     * 展示广告，请在该方法里面调用业务方SDK的show方法。
     *
     * @param activity 传入的Activity值
     */
    protected abstract void show(@Nullable Activity activity);

    /**
     * 奖励信息回传
     */
    public void setRewardData(RewardedVideoAd.RewardInData rewardInData) {

    }

    /**
     * 业务方SDK的destroy方法。
     */
    protected abstract void destroy();

    private void notifyAdLoading() {
        LogUtil.d(TAG, "ad loading");
        getStatus().startLoading();
    }

    private void notifyAdLoaded() {
        // The load timeout is cleared before anything else, so the late message cannot report a
        // failure after this success.
        mUIHandler.removeMessages(MSG_SET_FAILED);
        // 需要请求跟踪上报
        if (!getStatus().isLoading()) {
            LogUtil.d(TAG, "ad auto request loaded");
            RequestTracker.forward(mLineItem.getRequestTrackUrl());
            LogUtil.d(TAG, "Tracker Request: " + mLineItem.getNetwork() + ", Params: "
                    + mLineItem.getParams());
            WeSdkTracker.getInstance().trackRequest(mLineItem);
        } else {
            LogUtil.d(TAG, "ad loaded");
        }
        getStatus().markReady();
        if (mInnerAdListener != null) {
            mInnerAdListener.onAdLoaded(mLineItem.getMedId());
        }

    }

    private void notifyAdShown() {
        LogUtil.d(TAG, "ad shown");
        // Setting the flag blocks further innerShow calls until the close clears it.
        mIsShown = true;
        if (mInnerAdListener != null) {
            mInnerAdListener.onAdShown(mLineItem.getMedId());
        }
    }

    private void notifyAdClicked() {
        LogUtil.d(TAG, "ad clicked");
        if (mInnerAdListener != null) {
            mInnerAdListener.onAdClicked(mLineItem.getMedId());
        }
    }

    private void notifyAdClosed() {
        // Reached both by a real close and by the 90-second forced close; removing the message
        // means a real close cancels the forced one.
        mUIHandler.removeMessages(MSG_SET_CLOSED);
        LogUtil.d(TAG, "ad closed");
        mIsShown = false;
        // A closed rewarded ad marks the status destroyed, and clearing mIsShown lets innerShow
        // run again once innerIsReady allows it.
        getStatus().markDestroyed();
        if (mInnerAdListener != null) {
            mInnerAdListener.onAdClosed(mLineItem.getMedId());
        }
    }

    /**
     * Hook for subclasses; the default null means no lifecycle listener is registered.
     */
    protected LifecycleListener getLifecycleListener() {
        return null;
    }

    private void notifyAdLoadFailed(AdError adError) {
        // Clearing the load timeout means one load yields one failure. The error is then tagged
        // with network, ad unit id, ad name and params before the status and the listener see it.
        mUIHandler.removeMessages(MSG_SET_FAILED);
        adError.innerNetwork(mLineItem.getNetwork())
                .innerAdUnitId(mLineItem.getAdId())
                .innerAdUnitName(mLineItem.getAdName())
                .innerLineItemParams(mLineItem.getParams());
        LogUtil.d(TAG, "ad load failed " + adError);
        getStatus().onAdError(adError);
        if (mInnerAdListener != null) {
            mInnerAdListener.onAdFailed(mLineItem.getMedId(), adError);
        }
    }

    private void notifyVideoStart() {
        LogUtil.d(TAG, "video start");
        if (mInnerAdListener != null) {
            mInnerAdListener.onVideoStarted(mLineItem.getMedId());
        }
    }

    private void notifyVideoCompleted() {
        LogUtil.d(TAG, "video completed");
        if (mInnerAdListener != null) {
            mInnerAdListener.onVideoCompleted(mLineItem.getMedId());
        }

    }

    private void notifyRewarded(RewardedVideoAd.RewardItem rewardItem) {
        LogUtil.d(TAG, "rewarded");
        if (mInnerAdListener != null) {
            mInnerAdListener.onRewarded(mLineItem.getMedId(), rewardItem);
        }
    }

    private void notifyRewardFailed() {
        // 激励视频失败了，一定要回调出去.
        LogUtil.d(TAG, "reward failed");
        if (mInnerAdListener != null) {
            mInnerAdListener.onRewardFailed(mLineItem.getMedId());
        }
    }

    /**
     * 超时处理：加载超时后通知加载失败，展示超时后通知关闭
     */
    private static class RewardTimeoutHandler extends Handler {
        /**
         * Weak, so a queued 60-second or 90-second message does not keep a discarded adapter
         * reachable; messages for a collected adapter are ignored.
         */
        private WeakReference<RewardedVideoAdAdapter> owner;

        RewardTimeoutHandler(RewardedVideoAdAdapter adapter) {
            super(Looper.getMainLooper());
            owner = new WeakReference<>(adapter);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            RewardedVideoAdAdapter adapter = owner.get();
            if (adapter == null) {
                return;
            }
            switch (msg.what) {
                case MSG_SET_FAILED:
                    // Load timeout: reported as a TIMEOUT error naming the 60000 ms limit.
                    adapter.notifyAdLoadFailed(AdError.TIMEOUT()
                            .appendError(
                                    "TimeOut After MaxLoadTime: " + MAX_LOAD_TIME));
                    break;
                case MSG_SET_CLOSED:
                    LogUtil.d(adapter.TAG,
                            "Set Closed After MaxShowTime: " + MAX_SHOW_TIME);
                    // Show timeout: handled exactly like a real close, which clears mIsShown,
                    // marks the status destroyed and notifies the listener.
                    adapter.notifyAdClosed();
                    break;
                default:
                    break;
            }
        }
    }
}
