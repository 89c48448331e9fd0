/*
 * Wraps one feed (native list) ad network behind AdWrapper: subclasses supply loadAd, getFeedList,
 * getFeedType and getView, and report network events through the AdListener from getListener. That
 * listener routes each event into AdStatus and the inner AdLoadListener. innerLoadAd moves the
 * status to loading, then on the main thread registers an optional lifecycle listener, arms a
 * 30-second timeout and calls loadAd. A load success or failure cancels that timeout. innerGetView
 * turns one feed bean into a View from the NativeAdLayout chosen for its FeedType.
 * innerGetFeedList hands out the items and marks the status destroyed.
 */
package com.we.sdk.core.internal.adbase;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Toast;

import com.we.sdk.core.api.ad.feedlist.Feed;
import com.we.sdk.core.api.ad.feedlist.FeedType;
import com.we.sdk.core.api.ad.lifecycle.LifecycleListener;
import com.we.sdk.core.api.ad.nativead.layout.NativeAdLayout;
import com.we.sdk.core.api.ad.nativeinteraction.InteractionArea;
import com.we.sdk.core.api.listener.AdError;
import com.we.sdk.core.api.listener.AdListener;
import com.we.sdk.core.api.model.ILineItem;
import com.we.sdk.core.api.utils.LogUtil;
import com.we.sdk.core.internal.adconfig.LineItem;
import com.we.sdk.core.internal.callback.AdLoadListener;
import com.we.sdk.core.internal.lifecycle.LifecycleManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class FeedAd<T> extends AdWrapper {

    /**
     * FeedHandler answers this code by calling setConsumed.
     */
    private static final int MSG_SET_CONSUMED = 0x1001;
    /**
     * Load timeout in milliseconds: 30000 ms is 30 seconds after the posted load work starts.
     */
    private static final int MAX_LOAD_TIME = 30000;
    /**
     * Posted in innerLoadAd and removed on load success, load failure and destroy, so a late
     * timeout does not follow a finished load.
     */
    private static final int MSG_TIMEOUT = 0x1002;
    private int loadCount;

    protected final String TAG = this.getClass().getSimpleName();
    private AdListener listener;
    /**
     * Number of feed items wanted, default 1; it is only stored here and subclasses read it
     * through getCount.
     */
    private int count = 1;
    /**
     * Per-FeedType templates used by innerGetView(T); defaultLayout is the fallback whenever the
     * type's own layout is unset.
     */
    private NativeAdLayout defaultLayout;
    private NativeAdLayout largeImageLayout;
    private NativeAdLayout smallImageLayout;
    private NativeAdLayout smallVerticalImageLayout;
    private NativeAdLayout groupImageLayout;
    private NativeAdLayout videoLayout;
    /**
     * Null means the whole ad is interactive, because getInteractionArea then returns
     * InteractionArea.ALL.
     */
    private InteractionArea interactionArea;
    private LineItem lineItem;
    private Context context;
    /**
     * One Toast reused by showToast, so a new message cancels and replaces the one on screen.
     */
    private Toast toast;
    /**
     * Cleared on every successful load.
     */
    private final List<View> views = new ArrayList<>();
    private AdStatus status;
    /**
     * Main-looper handler; it carries the load timeout, the posted load and destroy work, and
     * delayed toasts.
     */
    private FeedHandler handler;
    private AdLoadListener innerAdListener;
    private LifecycleListener lifecycleListener;

    /**
     * The line item must be a LineItem or the cast throws; AdStatus takes its request, cache and
     * freeze timeouts at construction.
     */
    protected FeedAd(Context context, ILineItem lineItem) {

        this.context = context;
        this.lineItem = (LineItem) lineItem;

        this.status = new AdStatus(this.lineItem.getRequestTimeout(), this.lineItem.getCacheTimeout(),
                this.lineItem.getFreezeTime());

        this.handler = new FeedHandler(this);

        LogUtil.d(TAG, "lineItem is " + this.lineItem);

        // Each network callback goes to the matching private notify method, so status updates and
        // inner-listener calls stay together.
        this.listener = new AdListener() {
            @Override
            public void onAdLoaded() {
                FeedAd.this.notifyAdLoaded();
            }

            @Override
            public void onAdShown() {
                FeedAd.this.notifyAdShown();
            }

            @Override
            public void onAdClicked() {
                FeedAd.this.notifyAdClicked();
            }

            @Override
            public void onAdClosed() {
                FeedAd.this.notifyAdClosed();
            }

            @Override
            public void onAdFailedToLoad(AdError error) {
                FeedAd.this.notifyAdLoadFailed(error);
            }
        };
    }

    protected AdListener getListener() {
        return listener;
    }

    @Override
    public void updateLineItem(ILineItem lineItem) {
        // Copies into the existing LineItem rather than swapping it, so the object returned by
        // getReadyLineItem stays the same instance; an equal item is ignored.
        if (!this.lineItem.equals(lineItem)) {
            LogUtil.d(TAG, "updateLineItem: " + lineItem.toString());
            this.lineItem.copyFrom((LineItem) lineItem);
        }
    }

    @Override
    public ILineItem getReadyLineItem() {
        return lineItem;
    }

    @Override
    public void setAdListener(AdLoadListener innerAdListener) {
        this.innerAdListener = innerAdListener;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setDefaultAdLayout(NativeAdLayout nativeAdLayout) {

        defaultLayout = nativeAdLayout;
    }

    public void setLargeImageAdLayout(NativeAdLayout nativeAdLayout) {

        largeImageLayout = nativeAdLayout;
    }

    public void setSmallImageAdLayout(NativeAdLayout nativeAdLayout) {

        smallImageLayout = nativeAdLayout;
    }

    public void setSmallVerticalImageAdLayout(NativeAdLayout nativeAdLayout) {

        smallVerticalImageLayout = nativeAdLayout;
    }

    public void setGroupImageAdLayout(NativeAdLayout nativeAdLayout) {

        groupImageLayout = nativeAdLayout;
    }

    public void setVideoAdLayout(NativeAdLayout nativeAdLayout) {

        videoLayout = nativeAdLayout;
    }

    protected InteractionArea getInteractionArea() {

        return interactionArea != null ? interactionArea : InteractionArea.ALL;
    }

    public void setInteractionArea(InteractionArea area) {

        interactionArea = area;
    }

    /**
     * Unlike the one-argument variant, the caller's layout is inflated as given, not copied, and
     * no type fallback applies; a null bean or null layout gives null.
     */
    public View innerGetView(T feedBean, NativeAdLayout adLayout) {

        if (feedBean == null) {
            return null;
        }

        if (adLayout == null) {
            return null;
        }

        FeedType feedType = getFeedType(feedBean);

        adLayout.inflate(context);
        return getView(feedBean, feedType, adLayout);
    }

    /**
     * Picks a layout by the bean's FeedType. For example, a VIDEO bean with no video layout falls
     * back to defaultLayout, and if that is also unset the result is null.
     */
    public View innerGetView(T feedBean) {

        if (feedBean == null) {
            return null;
        }

        FeedType feedType = getFeedType(feedBean);

        LogUtil.d(TAG, "FeedType: " + feedType.name());

        NativeAdLayout nativeAdLayout = null;
        switch (feedType) {
            case LARGE_IMAGE:
                nativeAdLayout = largeImageLayout;
                break;
            case SMALL_IMAGE:
                nativeAdLayout = smallImageLayout;
                break;
            case SMALL_IMAGE_VERTICAL:
                nativeAdLayout = smallVerticalImageLayout;
                break;
            case GROUP_IMAGE:
                nativeAdLayout = groupImageLayout;
                break;
            case VIDEO:
                nativeAdLayout = videoLayout;
                break;
            // Any type not listed above leaves the layout null, so it takes the default fallback
            // below.
            default:
        }

        if (nativeAdLayout == null) {
            nativeAdLayout = defaultLayout;
        }

        if (nativeAdLayout != null) {
            // Each item is inflated from a copy, so the stored template can be used again for
            // later items.
            nativeAdLayout = nativeAdLayout.copy();
            nativeAdLayout.inflate(context);
            return getView(feedBean, feedType, nativeAdLayout);
        } else {
            return null;
        }
    }

    public List<Feed<T>> innerGetFeedList() {

        // The status is marked destroyed before the list is returned, so handing out the feed ends
        // this load's ready state.
        setConsumed();

        return getFeedList();
    }

    @Override
    public boolean innerLoadAd() {

        if (canLoad()) {
            LogUtil.d(TAG, "loadAd");
            // The status switches to loading on the calling thread, before the posted work runs.
            notifyAdLoading();
            // Setup and loadAd run on the main looper; any Exception or Error there becomes an
            // INTERNAL_ERROR load failure instead of escaping.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The subclass listener is fetched once and cached, so reloads reuse the
                        // same instance.
                        if (lifecycleListener == null) {
                            lifecycleListener = getLifecycleListener();
                        }
                        if (lifecycleListener != null) {
                            LifecycleManager.getInstance().addListener(lifecycleListener);
                        }
                        // The timeout is armed before loadAd, so a loaded or failed callback made
                        // synchronously inside loadAd can still cancel it.
                        handler.sendEmptyMessageDelayed(MSG_TIMEOUT, MAX_LOAD_TIME);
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
            // An exception or Error from the subclass check counts as not ready.
            isReadyFromSdk = isReady();
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
        // Both the status and the subclass must report ready.
        return getStatus().isReadyAvailable() && isReadyFromSdk;
    }

    public int getNetworkId() {

        return lineItem.getNetwork().getNetworkId();
    }

    @Override
    public AdStatus getStatus() {

        return status;
    }

    @Override
    public void innerDestroy() {

        LogUtil.d(TAG, "destroy");
        // Removal happens at once on the calling thread, while subclass cleanup is posted to the
        // main looper.
        LifecycleManager.getInstance().removeListener(lifecycleListener);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Cancels a pending timeout so that no failure is reported after destroy.
                handler.removeMessages(MSG_TIMEOUT);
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

        handler.removeMessages(MSG_TIMEOUT);
        LogUtil.d(TAG, "ad loaded");
        // A success resets loadCount and clears views before the status is marked ready.
        loadCount = 0;
        views.clear();
        getStatus().markReady();
        if (innerAdListener != null) {
            innerAdListener.onAdLoaded(lineItem.getMedId());
        }
    }

    private void notifyAdShown() {

        LogUtil.d(TAG, "ad shown");
        if (innerAdListener != null) {
            innerAdListener.onAdShown(lineItem.getMedId());
        }
        onAdShownInternal();
    }

    private void onAdShownInternal() {

    }

    private void notifyAdClicked() {

        LogUtil.d(TAG, "ad clicked");
        if (innerAdListener != null) {
            LogUtil.d(TAG, "mInnerAdListener not null");
            innerAdListener.onAdClicked(lineItem.getMedId());
        } else {
            LogUtil.d(TAG, "mInnerAdListener is null");
        }
        onAdClickedInternal();
    }

    private void onAdClickedInternal() {

    }

    private void notifyAdClosed() {

        LogUtil.d(TAG, "ad closed");
        if (innerAdListener != null) {
            innerAdListener.onAdClosed(lineItem.getMedId());
        }
    }

    private void notifyAdLoadFailed(AdError error) {

        handler.removeMessages(MSG_TIMEOUT);
        // The error is tagged with this line item's network, ad unit id, ad unit name and params
        // before the status and listener see it.
        error.innerNetwork(lineItem.getNetwork()).innerAdUnitId(lineItem.getAdId())
                .innerAdUnitName(lineItem.getAdName()).innerLineItemParams(lineItem.getParams());
        LogUtil.d(TAG, "ad failed, " + error);
        getStatus().onAdError(error);
        if (innerAdListener != null) {
            innerAdListener.onAdFailed(lineItem.getMedId(), error);
        }
    }

    private void setConsumed() {

        LogUtil.d(TAG, "setConsumed");
        getStatus().markDestroyed();
    }

    protected void showToast(final String debugInfo) {

        if (context == null) {

            return;
        }

        // An existing toast is cancelled and given the new text instead of creating a second one.
        if (toast != null) {
            toast.cancel();
            toast.setText(debugInfo);
        } else {
            toast = Toast.makeText(context, debugInfo, Toast.LENGTH_LONG);
        }

        // Showing is posted to the main looper 20 ms later, after the cancel above.
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                if (context != null && toast != null) {
                    toast.show();
                }
            }
        }, 20);
    }

    protected void cancelToast() {

        if (toast != null) {
            toast.cancel();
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
     * Defaults to ready; subclasses can add a network-side check, which innerIsReady combines with
     * AdStatus.
     */
    public boolean isReady() {

        return true;
    }

    public abstract List<Feed<T>> getFeedList();

    public abstract FeedType getFeedType(@NonNull T feedBean);

    protected abstract View getView(@NonNull T feedBean, FeedType feedType, NativeAdLayout adLayout);

    /**
     * Holds its FeedAd weakly so pending messages do not keep the ad alive; messages that arrive
     * after the ad is collected are dropped.
     */
    private static class FeedHandler extends Handler {

        private WeakReference<FeedAd> owner;

        FeedHandler(FeedAd owner) {

            super(Looper.getMainLooper());
            this.owner = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            FeedAd feedAd = owner.get();
            if (feedAd == null) {
                return;
            }

            switch (msg.what) {
                case MSG_SET_CONSUMED:
                    feedAd.setConsumed();
                    break;
                case MSG_TIMEOUT:
                    // A timeout is reported like any load failure, with the 30000 ms limit added
                    // to the error text.
                    feedAd.notifyAdLoadFailed(AdError.TIMEOUT().appendError("TimeOut After MaxLoadTime: "
                            + MAX_LOAD_TIME));
                    break;
                default:
                    break;
            }
        }
    }
}
