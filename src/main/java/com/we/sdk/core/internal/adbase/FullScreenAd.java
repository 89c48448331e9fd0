/*
 * Wraps one full-screen ad network behind AdWrapper: subclasses implement loadAd, show and
 * destroy, and report events through the AdListener from getListener. innerLoadAd moves AdStatus
 * to loading, then on the main thread registers an optional lifecycle listener, arms a 60-second
 * load timeout and calls loadAd. innerShow runs only when ready and not already shown. It arms a
 * 90-second show timeout that forces a close if the network never reports one, then calls show. A
 * close, from a callback or the timeout, cancels that timeout, marks the status destroyed and
 * clears the shown flag.
 */
package com.we.sdk.core.internal.adbase;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;

import com.we.sdk.core.api.ad.lifecycle.LifecycleListener;
import com.we.sdk.core.api.listener.AdError;
import com.we.sdk.core.api.listener.AdListener;
import com.we.sdk.core.api.model.ILineItem;
import com.we.sdk.core.api.tracker.WeSdkTracker;
import com.we.sdk.core.api.utils.LogUtil;
import com.we.sdk.core.internal.adconfig.LineItem;
import com.we.sdk.core.internal.callback.AdLoadListener;
import com.we.sdk.core.internal.lifecycle.LifecycleManager;
import com.we.sdk.core.internal.facade.RequestTracker;

import java.lang.ref.WeakReference;

public abstract class FullScreenAd extends AdWrapper {

    /**
     * These codes only need to differ from each other inside FullScreenHandler.
     */
    private static final int MSG_SET_FAILED = 0x1001;
    private static final int MSG_SET_CLOSED = 0x1002;
    /**
     * Milliseconds after show starts (90000 ms, 90 s) before the handler forces notifyAdClosed.
     */
    private static final int MAX_SHOW_TIME = 90000;
    /**
     * Load timeout in milliseconds: 60000 ms is 60 seconds after the posted load work starts.
     */
    private static final int MAX_LOAD_TIME = 60000;

    protected final String TAG = this.getClass().getSimpleName();
    /**
     * Set by the network's shown callback and cleared on close; while true, innerShow does
     * nothing.
     */
    private boolean mIsShown;
    private AdStatus mStatus;
    private LineItem mLineItem;
    private Handler mUIHandler;
    private AdListener mAdListener;
    private AdLoadListener mInnerAdListener;
    private LifecycleListener mLifecycleListener;

    /**
     * The context parameter is not kept here; the line item must be a LineItem or the cast throws.
     */
    public FullScreenAd(Context context, ILineItem lineItem) {

        mLineItem = (LineItem) lineItem;

        mStatus = new AdStatus(mLineItem.getRequestTimeout(), mLineItem.getCacheTimeout(),
                mLineItem.getFreezeTime());

        mUIHandler = new FullScreenHandler(this);

        LogUtil.d(TAG, "lineItem is " + mLineItem);

        // Each network callback goes to the matching private notify method, which updates status,
        // timers and the inner listener.
        mAdListener = new AdListener() {
            @Override
            public void onAdLoaded() {
                FullScreenAd.this.notifyAdLoaded();
            }

            @Override
            public void onAdShown() {
                FullScreenAd.this.notifyAdShown();
            }

            @Override
            public void onAdClicked() {
                FullScreenAd.this.notifyAdClicked();
            }

            @Override
            public void onAdClosed() {
                FullScreenAd.this.notifyAdClosed();
            }

            @Override
            public void onAdFailedToLoad(AdError error) {
                FullScreenAd.this.notifyAdLoadFailed(error);
            }
        };
    }

    protected AdListener getListener() {
        return mAdListener;
    }

    @Override
    public void updateLineItem(ILineItem lineItem) {

        // Copies into the existing LineItem so getReadyLineItem keeps returning the same instance;
        // an equal item is ignored.
        if (!mLineItem.equals(lineItem)) {
            LogUtil.d(TAG, "updateLineItem: " + lineItem.toString());
            mLineItem.copyFrom((LineItem) lineItem);
        }
    }

    @Override
    public ILineItem getReadyLineItem() {
        return mLineItem;
    }

    @Override
    public void setAdListener(AdLoadListener listener) {
        mInnerAdListener = listener;
    }

    @Override
    public boolean innerLoadAd() {

        if (canLoad()) {
            LogUtil.d(TAG, "loadAd");
            notifyAdLoading();

            // Setup and loadAd run on the main looper; any Exception or Error becomes an
            // INTERNAL_ERROR load failure.
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (mLifecycleListener == null) {
                            mLifecycleListener = getLifecycleListener();
                        }
                        if (mLifecycleListener != null) {
                            LifecycleManager.getInstance().addListener(mLifecycleListener);
                        }
                        // Armed before loadAd, so a result reported synchronously from loadAd
                        // still cancels it.
                        mUIHandler.sendEmptyMessageDelayed(MSG_SET_FAILED, MAX_LOAD_TIME);
                        loadAd();
                    } catch (Exception | Error e) {
                        e.printStackTrace();
                        notifyAdLoadFailed(AdError.INTERNAL_ERROR().appendError(e.toString()));
                    }
                }
            });
            return true;
        } else {
            return false;
        }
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
        boolean isReadyFromSdk = false;
        try {
            isReadyFromSdk = isReady();
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
        return getStatus().isReadyAvailable() && isReadyFromSdk;
    }

    @Override
    public AdStatus getStatus() {
        return mStatus;
    }

    public void innerShow() {
        // The subclass show(Activity) then receives a null activity.
        innerShow(null);
    }

    public void innerShow(@Nullable final Activity activity) {

        // mIsShown turns true only on the shown callback, so calls made before that callback still
        // pass this check.
        if (innerIsReady() && !mIsShown) {
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The close timeout is armed before show, so a close reported during show
                        // still cancels it; errors from show are only printed.
                        mUIHandler.sendEmptyMessageDelayed(MSG_SET_CLOSED, MAX_SHOW_TIME);
                        show(activity);
                    } catch (Exception | Error e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    public boolean isShown() {
        return mIsShown;
    }

    public int getNetworkId() {

        return mLineItem.getNetwork().getNetworkId();
    }

    @Override
    public void innerDestroy() {

        LogUtil.d(TAG, "destroy");
        // Removal happens at once, while the timer cleanup and the subclass destroy are posted to
        // the main looper.
        LifecycleManager.getInstance().removeListener(mLifecycleListener);
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                // Both timers are cancelled so that no late timeout failure or forced close
                // follows destroy.
                mUIHandler.removeMessages(MSG_SET_FAILED);
                mUIHandler.removeMessages(MSG_SET_CLOSED);
                try {
                    destroy();
                } catch (Exception | Error e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void notifyAdLoading() {

        LogUtil.d(TAG, "ad loading");
        getStatus().startLoading();
    }

    private void notifyAdLoaded() {

        // A loaded callback while the status is not loading means the network filled on its own;
        // that request is still forwarded to the request-track URL and WeSdkTracker.
        if (!getStatus().isLoading()) {
            LogUtil.d(TAG, "ad auto request loaded");
            RequestTracker.forward(mLineItem.getRequestTrackUrl());
            LogUtil.d(TAG, "Tracker Request: " + mLineItem.getNetwork() + ", Params: " +
                    mLineItem.getParams());
            WeSdkTracker.getInstance().trackRequest(mLineItem);
        } else {
            LogUtil.d(TAG, "ad loaded");
        }
        mUIHandler.removeMessages(MSG_SET_FAILED);
        getStatus().markReady();
        if (mInnerAdListener != null) {
            mInnerAdListener.onAdLoaded(mLineItem.getMedId());
        }
    }

    private void notifyAdShown() {

        LogUtil.d(TAG, "ad shown");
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

        mUIHandler.removeMessages(MSG_SET_CLOSED);
        LogUtil.d(TAG, "ad closed");
        // After a close the status is destroyed, so this loaded ad is treated as used up.
        getStatus().markDestroyed();
        mIsShown = false;
        if (mInnerAdListener != null) {
            mInnerAdListener.onAdClosed(mLineItem.getMedId());
        }
    }

    private void notifyAdLoadFailed(AdError error) {

        mUIHandler.removeMessages(MSG_SET_FAILED);
        // The error is tagged with this line item's network, ad unit id, ad unit name and params
        // before the status and listener see it.
        error.innerNetwork(mLineItem.getNetwork()).innerAdUnitId(mLineItem.getAdId())
                .innerAdUnitName(mLineItem.getAdName())
                .innerLineItemParams(mLineItem.getParams());
        LogUtil.d(TAG, "ad failed, error is " + error);
        getStatus().onAdError(error);
        if (mInnerAdListener != null) {
            mInnerAdListener.onAdFailed(mLineItem.getMedId(), error);
        }
    }

    /**
     * Subclasses override this to receive lifecycle events; null means nothing is registered.
     */
    protected LifecycleListener getLifecycleListener() {

        return null;
    }

    protected abstract void destroy();

    protected abstract void loadAd();

    /**
     * Defaults to ready; innerIsReady also requires AdStatus to report ready.
     */
    protected boolean isReady() {

        return true;
    }

    protected abstract void show();

    protected abstract void show(@Nullable Activity activity);

    /**
     * Holds its ad weakly so pending timers do not keep it alive; messages for a collected ad are
     * dropped.
     */
    private static class FullScreenHandler extends Handler {

        private WeakReference<FullScreenAd> owner;

        FullScreenHandler(FullScreenAd owner) {
            super(Looper.getMainLooper());
            this.owner = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message message) {

            super.handleMessage(message);
            FullScreenAd fullScreenAd = owner.get();
            if (fullScreenAd == null) {
                return;
            }

            switch (message.what) {
                case MSG_SET_FAILED:
                    fullScreenAd.notifyAdLoadFailed(AdError.TIMEOUT()
                            .appendError("TimeOut After MaxLoadTime: " + MAX_LOAD_TIME));
                    break;
                case MSG_SET_CLOSED:
                    LogUtil.d(fullScreenAd.TAG,
                            "Set Closed After MaxShowTime: " + MAX_SHOW_TIME);
                    // When no close callback arrives within MAX_SHOW_TIME, the handler closes the
                    // ad itself so the status and mIsShown are reset.
                    fullScreenAd.notifyAdClosed();
                    break;
                default:
                    break;
            }
        }
    }
}
