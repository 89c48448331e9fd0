/*
 * Base for banner ad adapters. A subclass supplies loadAd, getAdView and destroy, and reports its
 * network's events through the AdListener from getListener. That listener forwards each event to a
 * private notify method, which updates the shared AdStatus and passes the event, with the line
 * item's mediation id, to the AdLoadListener set by setAdListener. The AdStatus also gates
 * innerLoadAd and innerIsReady. Load and destroy work is posted to a main-looper handler, which
 * also delivers a 10-second load timeout; success, failure or destroy cancels that timeout.
 * Container, bottom area and size are only stored here and read back through getters.
 */
package com.we.sdk.core.internal.adbase;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.we.sdk.core.api.listener.AdError;
import com.we.sdk.core.api.listener.AdListener;
import com.we.sdk.core.api.model.ILineItem;
import com.we.sdk.core.api.utils.LogUtil;
import com.we.sdk.core.internal.adconfig.LineItem;
import com.we.sdk.core.internal.callback.AdLoadListener;

import java.lang.ref.WeakReference;

/**
 * 横幅广告适配器基类,子类需要处理加载完成,加载失败,展示,点击和关闭通知的派发.
 *
 */

public abstract class BannerAdAdapter extends AdWrapper {
    protected final String TAG = getClass().getSimpleName();
    private LineItem lineItem;
    /**
     * Built once from the line item's request timeout, cache timeout and freeze time; its canLoad
     * and isReadyAvailable answers gate loading and readiness.
     */
    private AdStatus status;
    /**
     * Main-looper handler that runs the posted load and destroy work and delivers the load-timeout
     * message; it reaches the adapter only through a weak reference.
     */
    private Handler handler;

    /**
     * 加载成功请求到广告后通知实例使用
     */
    private AdLoadListener adEventListener;
    /**
     * Bridge handed to subclasses: each callback forwards to the matching notify method, so status
     * bookkeeping and listener dispatch stay in this class.
     */
    private AdListener innerListener;

    /*
     * banner容器
     */
    private ViewGroup container;

    /*
     * banner底部区域
     */
    private View bottomArea;

    //宽高
    private int width;
    private int height;

    public BannerAdAdapter(Context context, ILineItem lineItem) {
        // The cast requires the concrete LineItem; any other ILineItem implementation throws
        // ClassCastException here.
        this.lineItem = (LineItem) lineItem;
        status = new AdStatus(this.lineItem.getRequestTimeout(), this.lineItem.getCacheTimeout(), this.lineItem.getFreezeTime());
        handler = new BannerTimeoutHandler(this);
        LogUtil.d(TAG, "lineItem is " + lineItem);
        innerListener = new AdListener() {
            @Override
            public void onAdLoaded() {
                BannerAdAdapter.this.notifyAdLoaded();
            }

            @Override
            public void onAdShown() {
                BannerAdAdapter.this.notifyAdShown();
            }

            @Override
            public void onAdClicked() {
                BannerAdAdapter.this.notifyAdClicked();
            }

            @Override
            public void onAdClosed() {
                BannerAdAdapter.this.notifyAdClosed();
            }

            @Override
            public void onAdFailedToLoad(AdError adError) {
                BannerAdAdapter.this.notifyAdLoadFailed(adError);
            }
        };
    }

    protected AdListener getListener() {
        return innerListener;
    }

    @Override
    public void updateLineItem(ILineItem iLineItem) {
        // Field values are copied into the held LineItem rather than the reference being replaced,
        // so the same instance keeps serving getReadyLineItem and the mediation id; the AdStatus
        // built in the constructor is not recreated.
        if (!lineItem.equals(iLineItem)) {
            LogUtil.d(TAG, "updateLineItem: " + iLineItem.toString());
            lineItem.copyFrom((LineItem) iLineItem);
        }
    }

    /**
     * 获取最后请求成功的lineItem
     */
    @Override
    public ILineItem getReadyLineItem() {
        return lineItem;
    }

    @Override
    public void setAdListener(AdLoadListener adListener) {
        this.adEventListener = adListener;
    }

    protected ViewGroup getContainer() {
        return container;
    }

    protected View getBottomArea() {
        return bottomArea;
    }


    public void setContainer(ViewGroup container) {
        this.container = container;
    }

    public void setBottomArea(View bottomArea) {
        this.bottomArea = bottomArea;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }


    @Override
    public boolean innerLoadAd() {
        // Returns false with no side effects when the status refuses a load; otherwise it marks
        // loading at once and defers the network call to the main thread.
        if (canLoad()) {
            LogUtil.d(TAG, "loadAd");
            notifyAdLoading();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // 加载超时消息，10秒后未加载完成则通知失败
                        handler.sendEmptyMessageDelayed(4096, 10000L);
                        loadAd();
                    } catch (Exception | Error throwable) {
                        throwable.printStackTrace();
                        BannerAdAdapter.this.notifyAdLoadFailed(AdError.INTERNAL_ERROR().appendError(throwable.toString()));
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
        // If isAdReady throws, adReady stays false; the ad counts as ready only when both the
        // status and this check agree.
        boolean adReady = false;
        try {
            adReady = isAdReady();
        } catch (Exception | Error throwable) {
            throwable.printStackTrace();
        }
        return getStatus().isReadyAvailable() && adReady;
    }

    @Override
    public AdStatus getStatus() {
        return status;
    }

    public View innerGetAdView() {
        return getAdView();
    }

    public int getNetworkId() {
        return lineItem.getNetwork().getNetworkId();
    }

    @Override
    public void innerDestroy() {
        LogUtil.d(TAG, "destroy");
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The pending timeout is cancelled first, so a destroyed adapter does not later
                // report a load failure.
                handler.removeMessages(4096);
                try {
                    BannerAdAdapter.this.destroy();
                } catch (Exception | Error throwable) {
                    throwable.printStackTrace();
                }
            }
        });
    }

    /**
     * 广告是否已就绪，始终返回true
     */
    private boolean isAdReady() {
        return true;
    }

    /**
     * 加载广告，请在该方法里面调用业务方SDK的loadAd方法。
     */
    protected abstract void loadAd();

    protected abstract View getAdView();

    /**
     * 业务方SDK的destroy方法。
     */
    protected abstract void destroy();

    private void notifyAdLoading() {
        LogUtil.d(TAG, "ad loading");
        getStatus().startLoading();
    }

    private void notifyAdLoaded() {
        // Cancelling the timeout before marking ready keeps the 10-second message from turning
        // this success into a failure.
        handler.removeMessages(4096);
        LogUtil.d(TAG, "ad loaded");
        getStatus().markReady();
        if (adEventListener != null) {
            adEventListener.onAdLoaded(lineItem.getMedId());
        }

    }

    private void notifyAdShown() {
        LogUtil.d(TAG, "ad shown");
        if (adEventListener != null) {
            adEventListener.onAdShown(lineItem.getMedId());
        }
    }

    private void notifyAdClicked() {
        LogUtil.d(TAG, "ad clicked");
        if (adEventListener != null) {
            adEventListener.onAdClicked(lineItem.getMedId());
        }
    }

    private void notifyAdClosed() {
        LogUtil.d(TAG, "ad closed");
        // Closing a banner marks the status destroyed, whereas shown and clicked only notify.
        getStatus().markDestroyed();
        if (adEventListener != null) {
            adEventListener.onAdClosed(lineItem.getMedId());
        }
    }

    private void notifyAdLoadFailed(AdError adError) {
        // Removing the timeout here means a subclass failure before 10 seconds yields one failure
        // report, not a second one from the timeout.
        handler.removeMessages(4096);
        // Tags the error with the network, ad unit id, ad name and line item params, so the
        // listener can tell which line item failed; the same object is then recorded in the
        // status.
        adError.innerNetwork(lineItem.getNetwork())
                .innerAdUnitId(lineItem.getAdId())
                .innerAdUnitName(lineItem.getAdName())
                .innerLineItemParams(lineItem.getParams());
        LogUtil.d(TAG, "ad failed, error is " + adError);
        getStatus().onAdError(adError);
        if (adEventListener != null) {
            adEventListener.onAdFailed(lineItem.getMedId(), adError);
        }

    }

    /**
     * Static and holding only a weak reference, so a queued timeout message does not keep a
     * discarded adapter reachable; once the adapter is collected, messages are dropped.
     */
    private static class BannerTimeoutHandler extends Handler {
        private WeakReference<BannerAdAdapter> owner;

        BannerTimeoutHandler(BannerAdAdapter adapter) {
            super(Looper.getMainLooper());
            owner = new WeakReference<>(adapter);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BannerAdAdapter adapter = owner.get();
            if (adapter == null) {
                return;
            }
            // Message 4096 is the load timeout queued by innerLoadAd; its text repeats the 10000
            // ms delay used there.
            if (msg.what == 4096) {
                adapter.notifyAdLoadFailed(AdError.TIMEOUT()
                        .appendError("TimeOut After MaxLoadTime: 10000"));
            }
        }
    }
}
