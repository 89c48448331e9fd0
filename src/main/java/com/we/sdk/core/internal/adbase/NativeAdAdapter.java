/*
 * Base for native ad adapters that load a batch of ads. A subclass supplies loadAd, destroy and
 * getAds, and reports its network's events through the AdListener from getListener. Each callback
 * reaches a private notify method, which updates the shared AdStatus and forwards the event, with
 * the line item's mediation id, to the AdLoadListener set by setAdListener. Load and destroy run
 * as posts on a main-looper handler. Unlike the banner and rewarded bases, no timeout message is
 * scheduled here, so a load ends when the subclass reports success or failure or throws.
 */
package com.we.sdk.core.internal.adbase;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.we.sdk.core.api.listener.AdError;
import com.we.sdk.core.api.listener.AdListener;
import com.we.sdk.core.api.model.ILineItem;
import com.we.sdk.core.api.utils.LogUtil;
import com.we.sdk.core.custom.CustomNative;
import com.we.sdk.core.internal.adconfig.LineItem;
import com.we.sdk.core.internal.callback.AdLoadListener;

import java.util.List;

/**
 * 原生广告适配器基类,开发者需要继承此类才能接入原生广告.子类需要处理加载完成,加载失败,展示,点击和关闭通知的派发.
 *
 */

public abstract class NativeAdAdapter extends AdWrapper {

    protected final String TAG = getClass().getSimpleName();
    /**
     * 宿主Context
     */
    private Context context;

    private LineItem lineItem;
    private AdStatus status;

    /**
     * 在init的时候传入，请求的广告数量。
     */
    private int requestCount;
    /**
     * Plain main-looper handler, used only to run posted work on the main thread; it carries no
     * messages.
     */
    private Handler handler;
    /**
     * 加载成功请求到广告后通知实例使用
     */
    private AdLoadListener adEventListener;
    /**
     * Bridge handed to subclasses: each callback forwards to the matching notify method.
     */
    private AdListener innerListener;

    /**
     * The cast to LineItem throws ClassCastException for other ILineItem implementations; the
     * AdStatus is built once from the line item's request timeout, cache timeout and freeze time.
     */
    public NativeAdAdapter(Context context, ILineItem lineItem, int requestCount) {
        this.context = context;
        this.lineItem = (LineItem) lineItem;
        this.requestCount = requestCount;
        status = new AdStatus(this.lineItem.getRequestTimeout(), this.lineItem.getCacheTimeout(), this.lineItem.getFreezeTime());
        handler = new Handler(Looper.getMainLooper());
        LogUtil.d(TAG, "adUnit is " + lineItem + ", request count is " + requestCount);
        innerListener = new AdListener() {
            @Override
            public void onAdLoaded() {
                NativeAdAdapter.this.notifyAdLoaded();
            }

            @Override
            public void onAdShown() {
                NativeAdAdapter.this.notifyAdShown();
            }

            @Override
            public void onAdClicked() {
                NativeAdAdapter.this.notifyAdClicked();
            }

            @Override
            public void onAdClosed() {
                NativeAdAdapter.this.notifyAdClosed();
            }

            @Override
            public void onAdFailedToLoad(AdError adError) {
                NativeAdAdapter.this.notifyAdLoadFailed(adError);
            }
        };
    }

    protected AdListener getListener() {
        return innerListener;
    }

    @Override
    public void updateLineItem(ILineItem newLineItem) {
        // Compares with equals and copies field values into the held LineItem, keeping the same
        // instance; the AdStatus built in the constructor is not recreated.
        if (!lineItem.equals(newLineItem)) {
            LogUtil.d(TAG, "updateLineItem: " + newLineItem.toString());
            lineItem.copyFrom((LineItem) newLineItem);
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
    public void setAdListener(AdLoadListener adEventListener) {
        this.adEventListener = adEventListener;
    }

    /**
     * @return false : can't load; true : can load ad.
     */
    @Override
    public boolean innerLoadAd() {
        // Refuses with no side effects when the status disallows a load. Otherwise the status
        // enters loading before the subclass's loadAd runs on the main thread.
        if (canLoad()) {
            LogUtil.d(TAG, "loadAd");
            notifyAdLoading();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        NativeAdAdapter.this.loadAd();
                    } catch (Exception | Error throwable) {
                        // Error is caught too, so any throw from loadAd is reported as an
                        // INTERNAL_ERROR failure instead of escaping the posted runnable.
                        throwable.printStackTrace();
                        NativeAdAdapter.this.notifyAdLoadFailed(AdError.INTERNAL_ERROR().appendError(throwable.toString()));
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
        // A throw from isReady leaves adReady false, so the ad counts as ready only when both the
        // subclass check and the status agree.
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
        return status;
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
                try {
                    NativeAdAdapter.this.destroy();
                } catch (Exception | Error throwable) {
                    throwable.printStackTrace();
                }
            }
        });
    }

    /**
     * 返回true表示该广告已就绪
     * 该方法可以在展示广告前添加额外判断
     */
    protected boolean isReady() {
        return true;
    }

    protected abstract void loadAd();

    protected abstract void destroy();

    private void notifyAdLoading() {
        LogUtil.d(TAG, "ad loading");
        getStatus().startLoading();
    }

    private void notifyAdLoaded() {
        // getAds may yield null; the log then reports size 0 instead of dereferencing it. The
        // batch is not checked, so an empty or null result still marks the status ready.
        final List ads = getAds();
        if (ads != null) {
            LogUtil.d(TAG, "ad loaded, size is " + ads.size());
        } else {
            LogUtil.d(TAG, "ad loaded, size is 0");
        }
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

    /**
     * Unlike the banner base, closing does not change the status; it only forwards the event.
     */
    private void notifyAdClosed() {
        LogUtil.d(TAG, "ad closed");
        if (adEventListener != null) {
            adEventListener.onAdClosed(lineItem.getMedId());
        }
    }

    private void notifyAdLoadFailed(AdError adError) {
        // The error is tagged with the current line item's network, ad unit id, ad name and params
        // before it is recorded in the status and passed on.
        adError.innerNetwork(lineItem.getNetwork())
                .innerAdUnitId(lineItem.getAdId())
                .innerAdUnitName(lineItem.getAdName())
                .innerLineItemParams(lineItem.getParams());
        LogUtil.d(TAG, "ad failed, " + adError);
        getStatus().onAdError(adError);
        if (adEventListener != null) {
            adEventListener.onAdFailed(lineItem.getMedId(), adError);
        }
    }

    /**
     * Returns the loaded ads; notifyAdLoaded reads its size only for logging and tolerates a null
     * result.
     */
    public abstract List<CustomNative> getAds();
}
