/*
 * Takes one ad placement from configuration to callbacks. load checks that the SDK is initialised
 * and gets the AdUnit, either injected with setAdUnit or fetched through SdkApi. It then hands the
 * unit to a mediator that is built once and reused. The mediator kind is chosen from poolSize and
 * singleLoader, and every mediator creates adapters through createAd, the hook subclasses override
 * to filter or configure line items. Mediator events return through loaderListener, which re-posts
 * each one to the AdListener on the main thread; setup errors are posted the same way, and
 * subclasses read results through getCurrentAd and getAdList.
 */
package com.we.sdk.core.internal.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.we.sdk.core.api.WeSdk;
import com.we.sdk.core.api.ad.RewardedVideoAd;
import com.we.sdk.core.api.ad.nativead.layout.INativeAdLayoutPolicy;
import com.we.sdk.core.api.ad.nativead.layout.NativeAdLayout;
import com.we.sdk.core.api.ad.splash.UnitySplashActivity;
import com.we.sdk.core.api.listener.AdError;
import com.we.sdk.core.api.listener.AdListener;
import com.we.sdk.core.api.listener.RewardedVideoAdListener;
import com.we.sdk.core.api.model.ILineItem;
import com.we.sdk.core.api.utils.LogUtil;
import com.we.sdk.core.internal.adconfig.AdUnit;
import com.we.sdk.core.internal.adconfig.LineItem;
import com.we.sdk.core.internal.factory.AdAdapterFactory;
import com.we.sdk.core.internal.loader.AdapterFactory;
import com.we.sdk.core.internal.loader.BaseMediator;
import com.we.sdk.core.internal.loader.DefaultMediator;
import com.we.sdk.core.internal.loader.ParallelLoader;
import com.we.sdk.core.internal.loader.SequentialMediator;
import com.we.sdk.core.internal.utils.SdkApi;
import com.we.sdk.core.internal.adbase.AdWrapper;
import com.we.sdk.core.internal.adbase.NativeAdBase;

import java.util.List;

public abstract class BaseAdLoader<T extends AdWrapper> {
    /**
     * Simple name of the runtime subclass, so log lines show which loader type wrote them.
     */
    protected final String tag = getClass().getSimpleName();
    protected Context context;

    private String adUnitId;
    private AdUnit adUnit;
    /**
     * Blocks a second SdkApi request while one is in flight; both result callbacks clear it.
     */
    private boolean fetchingConfig;
    /**
     * True only after setAdUnit; load then uses the injected unit and never fetches configuration.
     */
    private boolean adUnitSet;
    private AdListener listener;
    private int poolSize;
    private boolean singleLoader;

    private boolean reuseAdapter;

    /**
     * Only the most recently posted error is kept, so destroy can cancel only that one.
     */
    private ErrorRunnable pendingError;
    private Handler mainHandler;
    /**
     * Null until the first startLoader, then reused by every later load.
     */
    BaseMediator<T> mediator;

    /**
     * The handler is bound to the main looper, so every posted callback runs on the UI thread
     * whatever thread load or the mediator runs on; this constructor leaves context null.
     */
    BaseAdLoader() {
        reuseAdapter = false;
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    BaseAdLoader(Context context) {
        this();
        this.context = context;
    }

    // for Parallel Loading
    public void setPoolSize(int poolSize) {
        this.poolSize = poolSize;
    }

    // for Sequential Loading
    public void useSingleLoader() {
        singleLoader = true;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    @VisibleForTesting
    public void setAdUnit(AdUnit adUnit) {
        // Marks the unit as set so requestAdUnit skips the fetch; a null adUnit throws
        // NullPointerException here.
        this.adUnitId = adUnit.getAdId();
        this.adUnit = adUnit;
        this.adUnitSet = true;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void setReuseAdapter(boolean reuseAdapter) {
        this.reuseAdapter = reuseAdapter;
    }

    /**
     * When the SDK is not initialised, the failure reaches the listener later through the main
     * handler, never from inside this call.
     */
    public void load() {
        if (WeSdk.getDefault().isInited()) {
            requestAdUnit();
        } else {
            postSdkNotInitialized();
        }
    }

    private void requestAdUnit() {
        // A load during a running load does not restart it; it only re-attaches loaderListener so
        // the running load's results are still delivered.
        if (mediator != null && mediator.isLoading()) {
            LogUtil.d(tag, "Is Loading");
            mediator.setListener(loaderListener);
            return;
        }
        if (adUnitSet) {
            loadAdUnit();
        } else {
            // A load while configuration is being fetched is dropped; the pending fetch starts
            // loading once it succeeds.
            if (fetchingConfig) {
                LogUtil.d(tag, "Is Fetching AdConfig");
                return;
            }
            fetchingConfig = true;
            SdkApi.loadAd(adUnitId, new SdkApi.ResultCallback<AdUnit>() {
                @Override
                public void onSuccess(AdUnit adUnit) {
                    LogUtil.d(tag, "AdUnit Getted");
                    // All three branches end in loadAdUnit. The first fetch stores the unit. A
                    // unit that no longer equals the stored one replaces it and is pushed into an
                    // existing mediator before loading. An equal unit reloads with the stored
                    // instance.
                    if (BaseAdLoader.this.adUnit == null) {
                        BaseAdLoader.this.adUnit = adUnit;
                        loadAdUnit();
                    } else if (!BaseAdLoader.this.adUnit.equals(adUnit)) {
                        LogUtil.d(tag, "AdUnit Changed");
                        BaseAdLoader.this.adUnit = adUnit;
                        if (mediator != null) {
                            mediator.updateAdUnit(BaseAdLoader.this.adUnit);
                        }
                        loadAdUnit();
                    } else {
                        LogUtil.d(tag, "AdUnit Not Changed");
                        loadAdUnit();
                    }
                    fetchingConfig = false;
                }

                @Override
                public void onFailure(int statusCode) {
                    LogUtil.d(tag, "onFailure, statusCode is " + statusCode);
                    // A fetch failure is reported only through the posted error; any stored adUnit
                    // and mediator are left as they were.
                    fetchingConfig = false;
                    postAdUnitFetchFailed();
                }
            });
        }
    }

    private void loadAdUnit() {
        // A missing unit, or one without available line items, is reported as invalid and no
        // mediator is started.
        if (adUnit != null && adUnit.hasAvailableLineItems()) {
            LogUtil.d(tag, "reuseadapter: " + reuseAdapter);
            // The reuseAdapter flag (false unless setReuseAdapter(true) was called) is passed in
            // on every load, so a change between loads takes effect on the next one.
            adUnit.setEnabled(reuseAdapter);
            LogUtil.d(tag, "AdUnit is valid, name is " + adUnit.getAdId());
            startLoader();
        } else {
            LogUtil.d(tag, "AdUnit is not valid, name is " + adUnitId);
            postAdUnitInvalid();
        }
    }

    private void startLoader() {
        // Selection order: a positive poolSize picks ParallelLoader even if useSingleLoader was
        // called; otherwise singleLoader picks SequentialMediator; otherwise DefaultMediator.
        // Since the mediator is created once, changing either setting after the first load has no
        // effect.
        if (mediator == null) {
            if (poolSize > 0) {
                mediator = new ParallelLoader<>(adUnit, poolSize, new AdapterFactory() {
                    // Each factory delegates to createAd, so a subclass override decides which
                    // adapters are built; subclasses return null for the wrong type.
                    @Override
                    public AdWrapper createAdapter(LineItem lineItem) {
                        return createAd(lineItem);
                    }
                });
            } else if (singleLoader) {
                mediator = new SequentialMediator<>(adUnit, new AdapterFactory() {
                    @Override
                    public AdWrapper createAdapter(LineItem lineItem) {
                        return createAd(lineItem);
                    }
                });
            } else {
                mediator = new DefaultMediator<>(adUnit, new AdapterFactory() {
                    @Override
                    public AdWrapper createAdapter(LineItem lineItem) {
                        return createAd(lineItem);
                    }
                });
            }
        }
        // The listener is set before loadAd on every call, so callbacks from this load reach
        // loaderListener.
        mediator.setListener(loaderListener);
        mediator.loadAd();
    }

    /**
     * Builds whatever adapter the factory maps the line item to; subclass overrides call this
     * first and then filter by type.
     */
    protected AdWrapper createAd(LineItem lineItem) {
        return AdAdapterFactory.createAdapter(context, lineItem);
    }

    /**
     * Does nothing unless nativeAd and at least one of the two are non-null; when both are given,
     * the fixed layout is applied and the policy is ignored.
     */
    void applyLayout(NativeAdBase nativeAd, NativeAdLayout adLayout, INativeAdLayoutPolicy layoutPolicy) {
        if ((adLayout != null || layoutPolicy != null) && nativeAd != null) {
            if (adLayout != null) {
                nativeAd.setNativeAdViewLayout(adLayout);
            } else {
                nativeAd.setNativeAdLayoutPolicy(layoutPolicy);
            }
        }
    }

    /**
     * Each feed layout is passed as given, null ones included.
     */
    void applyFeedLayouts(NativeAdBase nativeAd, NativeAdLayout largeImageLayout, NativeAdLayout smallImageLayout,
                          NativeAdLayout smallVerticalImageLayout, NativeAdLayout groupImageLayout,
                          NativeAdLayout videoLayout) {
        if (nativeAd != null) {
            nativeAd.setFeedLargeImageAdLayout(largeImageLayout);
            nativeAd.setFeedSmallImageAdLayout(smallImageLayout);
            nativeAd.setFeedSmallVerticalImageAdLayout(smallVerticalImageLayout);
            nativeAd.setFeedGroupImageAdLayout(groupImageLayout);
            nativeAd.setFeedVideoAdLayout(videoLayout);
        }
    }

    /**
     * The error posts never call the listener directly, so a failure found during load arrives
     * after load returns, on the main thread.
     */
    private void postSdkNotInitialized() {
        this.pendingError = new ErrorRunnable("Sdk is not initialized.");
        mainHandler.post(pendingError);
    }

    private void postAdUnitInvalid() {
        this.pendingError = new ErrorRunnable("AdUnit is invalid.");
        mainHandler.post(pendingError);
    }

    private void postAdUnitFetchFailed() {
        this.pendingError = new ErrorRunnable("Failed to get AdUnit.");
        mainHandler.post(pendingError);
    }

    /**
     * Reported as an internal error that carries the message, the ad unit id and the unit's name,
     * or an empty name when no unit has been obtained yet.
     */
    private void notifyAdFailed(String msg) {
        if (listener != null) {
            LogUtil.v(tag, "onAdFailed --> " + msg);
            listener.onAdFailedToLoad(AdError.INTERNAL_ERROR()
                    .innerMessage(msg)
                    .innerAdUnitId(adUnitId)
                    .innerAdUnitName(adUnit != null ? adUnit.getName() : ""));
        }
    }

    /**
     * An inner class, so run reads the listener field when it executes, not when it was posted.
     */
    class ErrorRunnable implements Runnable {
        private String message;

        ErrorRunnable(String message) {
            this.message = message;
        }

        @Override
        public void run() {
            notifyAdFailed(message);
        }
    }

    /**
     * Called on each onAdLoaded; subclasses that own a view container override it to show the
     * newly loaded ad.
     */
    protected void refreshView() {
    }

    /**
     * False until a mediator exists, that is, before the first valid configuration.
     */
    public boolean isReady() {
        return mediator != null && mediator.isReady();
    }

    @Nullable
    protected T getCurrentAd() {
        // Null before the mediator exists; otherwise whatever adapter the mediator reports ready
        // at this moment, which can differ between calls.
        return mediator != null ? mediator.getReadyAdapter() : null;
    }

    public ILineItem getLineItem() {
        T ad = getCurrentAd();
        return ad != null ? ad.getReadyLineItem() : null;
    }

    @Nullable
    List<T> getAdList() {
        return mediator != null ? mediator.getReadyAdapters() : null;
    }

    /**
     * Destroys the mediator without clearing the field and cancels only the last posted error.
     */
    public void destroy() {
        LogUtil.d(tag, "destroy");
        if (mediator != null) {
            mediator.destroy();
        }
        if (pendingError != null) {
            mainHandler.removeCallbacks(pendingError);
        }
    }

    /**
     * A single instance given to every mediator, and in NativeAdLoader to a directly supplied ad.
     * Each event is re-posted to mainHandler, so the AdListener runs on the main thread, and
     * anything it throws is printed instead of propagating.
     */
    com.we.sdk.core.internal.callback.RewardedVideoListener loaderListener = new com.we.sdk.core.internal.callback.RewardedVideoListener(){

        @Override
        public void onAdLoaded(final String lineItemId) {
            LogUtil.d(tag, "onAdLoaded, adUnitId is" + adUnitId + ", lineItemId is " + lineItemId);
            // In both branches refreshView runs before the listener's onAdLoaded, because that
            // callback is posted afterwards to the same main-thread handler.
            if(Looper.myLooper() == Looper.getMainLooper()) {
                try {
                    refreshView();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            refreshView();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            // The listener is read when the event arrives; if none is set then, the event is
            // dropped.
            if (listener != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            listener.onAdLoaded();
                        } catch (Exception | Error e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }

        @Override
        public void onAdShown(final String lineItemId) {
            LogUtil.d(tag, "onAdShown, adUnitId is" + adUnitId + ", lineItemId is " + lineItemId);
            if (listener != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            listener.onAdShown();
                        } catch (Exception | Error e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }

        @Override
        public void onAdClicked(final String lineItemId) {
            LogUtil.d(tag, "onAdClicked, adUnitId is" + adUnitId + ", lineItemId is " + lineItemId);
            if (listener != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            listener.onAdClicked();
                        } catch (Exception | Error e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }

        @Override
        public void onAdClosed(final String lineItemId) {
            LogUtil.d(tag, "onAdClosed, adUnitId is" + adUnitId + ", lineItemId is " + lineItemId);
            if (listener != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            listener.onAdClosed();
                        } catch (Exception | Error e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }

        @Override
        public void onAdFailed(final String lineItemId, final AdError adError) {
            LogUtil.d(tag, "onAdFailedToLoad, adUnitId is " + adUnitId + ", adError is :" + adError);
            if (listener != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            listener.onAdFailedToLoad(adError);
                        } catch (Exception | Error e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }

        @Override
        public void onVideoStarted(String lineItemId) {
            // Video and reward events go only to a listener that implements
            // RewardedVideoAdListener; a plain AdListener never receives them.
            if (isRewardedListener()) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ((RewardedVideoAdListener) listener).onVideoStarted();
                        } catch (Exception | Error e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }

        @Override
        public void onVideoCompleted(String lineItemId) {
            if (isRewardedListener()) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ((RewardedVideoAdListener) listener).onVideoCompleted();
                        } catch (Exception | Error e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }

        @Override
        public void onRewarded(String lineItemId, final RewardedVideoAd.RewardItem rewardItem) {
            if (isRewardedListener()) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ((RewardedVideoAdListener) listener).onRewarded(rewardItem);
                        } catch (Exception | Error e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }

        @Override
        public void onRewardFailed(String lineItemId) {
            if (isRewardedListener()) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ((RewardedVideoAdListener) listener).onRewardFailed();
                        } catch (Exception | Error e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }

        private boolean isRewardedListener() {
            return listener != null && listener instanceof RewardedVideoAdListener;
        }
    };

    /**
     * Starts the splash activity with this loader's context and ad unit id; no mediator is
     * involved.
     */
    public void showUnitySplash(int orientation) {
        UnitySplashActivity.start(context, adUnitId, orientation);
    }
}
