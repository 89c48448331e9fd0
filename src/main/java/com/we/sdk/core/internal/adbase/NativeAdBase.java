/*
 * Wraps a network-specific native ad adapter with load status tracking, a load timeout,
 * consumption rules and view building from a chosen layout. innerLoadAd marks the status as
 * loading, then on the main thread registers a lifecycle listener, schedules the timeout message
 * and calls the subclass loadAd. The subclass reports results through getListener(), whose
 * callbacks go to the private notify methods; these update AdStatus, cancel the timeout and
 * forward to the inner AdLoadListener. Impression detection adds a zero-size probe view to the
 * registered container, and its window visibility changes start or stop a 100 ms geometry check on
 * the main-looper handler. A static weak map ties each registered container view to the one ad
 * currently bound to it.
 */
package com.we.sdk.core.internal.adbase;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.we.sdk.core.api.ad.feedlist.FeedType;
import com.we.sdk.core.api.ad.lifecycle.LifecycleListener;
import com.we.sdk.core.api.ad.nativead.layout.INativeAdLayoutPolicy;
import com.we.sdk.core.api.ad.nativead.layout.NativeAdLayout;
import com.we.sdk.core.api.ad.nativeinteraction.InteractionArea;
import com.we.sdk.core.api.listener.AdError;
import com.we.sdk.core.api.listener.AdListener;
import com.we.sdk.core.api.listener.ImpressionListener;
import com.we.sdk.core.api.listener.InteractionListener;
import com.we.sdk.core.api.listener.VisibilityChangeListener;
import com.we.sdk.core.api.model.ILineItem;
import com.we.sdk.core.api.utils.LogUtil;
import com.we.sdk.core.internal.adconfig.LineItem;
import com.we.sdk.core.internal.callback.AdLoadListener;
import com.we.sdk.core.internal.lifecycle.LifecycleManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.WeakHashMap;

public abstract class NativeAdBase extends AdWrapper {

    /**
     * Timeout in milliseconds. innerLoadAd schedules MSG_SET_FAILED with this delay and both
     * notifyAdLoaded and notifyAdLoadFailed remove it, so a load that never reports back fails
     * with TIMEOUT after 30 seconds.
     */
    private static final int MAX_LOAD_TIME = 30000;//广告最大加载时间

    /**
     * Share of the view's height that must be on screen for checkImpression to pass. With 1, up to
     * 99% may be hidden: a height of 200 gives totalHeightAllowed = 198.
     */
    private static final int MIN_VIEWABILITY_PERCENTAGE = 1;
    /**
     * The codes share bit 12 and differ in the low bits (4096, 4097, 4098), so each is a distinct
     * `what` value for UiHandler.
     */
    private static final int MSG_AD_CHECK_IMP = 1 << 12;
    private static final int MSG_SET_CONSUMED = 1 << 12 | 1;
    private static final int MSG_SET_FAILED = 1 << 12 | 2;

    protected final String TAG = getClass().getSimpleName();

    /**
     * Static and shared by every instance. It maps a registered container view to the ad bound to
     * it, and registerViewForInteraction uses it to unregister a previous owner before taking the
     * view. Keys are weak and values are WeakReferences, so neither the view nor the ad is kept
     * alive by this map.
     */
    private static WeakHashMap<View, WeakReference<NativeAdBase>> mClickViewGroupMap = new WeakHashMap<>();

    private Context mContext;
    private AdLoadListener mInnerAdListener;
    private LineItem mLineItem;
    private AdStatus mStatus;
    private UiHandler mUIHandler;
    private AdListener mAdListener;
    /**
     * Views whose consumption has already been scheduled since the last load. Because both the
     * show-count path and the click path check it, MSG_SET_CONSUMED is sent at most once per
     * mAdView. It is cleared in notifyAdLoaded.
     */
    private final List<View> mSetConsumedViewList = new ArrayList<>();

    /**
     * Count of shown callbacks since the last successful load, compared in setShown against the
     * native cache's max show count.
     */
    private int mShownNum;


    /**
     * Used for Native ads only
     */
    private View mClickViewGroup;
    private ImpressionListener mImpressionListener;
    private VisibilityChangeListener mVisibilityChangeListener;
    private InteractionListener mInteractionListener;
    private Toast mToast;
    /**
     * Each registered clickable view mapped to its clickable flag from before registration, so
     * unRegisterClickListener can restore it.
     */
    private HashMap<View, Boolean> mClickViews = new HashMap<>();
    private InteractionArea mInteractionArea;
    private WindowVisibilityView mCheckView;
    /**
     * UiHandler reads these flags. A hidden window or a destroyed ad stops the impression polling,
     * and once an impression is recorded the visibility listener no longer restarts it.
     */
    private boolean mIsWindowHidden = false;
    private boolean mIsImpressed = false;
    private boolean mIsDestroyed = false;
    private LifecycleListener mLifecycleListener;

    //self render
    private View mAdView;
    /**
     * Last-resort layout source, asked only when neither a feed-type layout nor mNativeAdLayout is
     * set.
     */
    protected INativeAdLayoutPolicy mNativeAdLayoutPolicy;
    /**
     * Holds the layout last inflated by innerGetAdView: a copy() of the chosen template, or the
     * layout passed in explicitly.
     */
    private NativeAdLayout mCurrentNativeAdLayout;
    private NativeAdLayout mLargeImageAdLayout;
    private NativeAdLayout mSmallImageAdLayout;
    private NativeAdLayout mSmallVerticalImageAdLayout;
    private NativeAdLayout mGroupImageAdLayout;
    private NativeAdLayout mVideoAdLayout;
    protected NativeAdLayout mNativeAdLayout;

    public void setNativeAdLayoutPolicy(INativeAdLayoutPolicy layoutPolicy) {
        mNativeAdLayoutPolicy = layoutPolicy;
    }

    public void setFeedLargeImageAdLayout(NativeAdLayout adLayout) {
        mLargeImageAdLayout = adLayout;
    }

    public void setFeedSmallImageAdLayout(NativeAdLayout adLayout) {
        mSmallImageAdLayout = adLayout;
    }

    public void setFeedSmallVerticalImageAdLayout(NativeAdLayout adLayout) {
        mSmallVerticalImageAdLayout = adLayout;
    }

    public void setFeedGroupImageAdLayout(NativeAdLayout adLayout) {
        mGroupImageAdLayout = adLayout;
    }

    public void setFeedVideoAdLayout(NativeAdLayout adLayout) {
        mVideoAdLayout = adLayout;
    }

    public void setNativeAdViewLayout(NativeAdLayout adLayout) {
        mNativeAdLayout = adLayout;
    }

    /**
     * Protected constructor.
     *
     * @param context  Application context or Activity context.
     * @param lineItem The LineItem object of this AD.
     */
    protected NativeAdBase(Context context, ILineItem lineItem) {
        mContext = context;
        mLineItem = (LineItem) lineItem;
        // AdStatus is built from the line item's request timeout, cache timeout and freeze time;
        // it decides canLoad and isReadyAvailable for this ad.
        mStatus = new AdStatus(mLineItem.getRequestTimeout(), mLineItem.getCacheTimeout(), mLineItem.getFreezeTime());

        // The handler runs on the main looper, so posted loads, destroy, timeouts and impression
        // checks are serialized with UI work.
        mUIHandler = new UiHandler(this);
        LogUtil.d(TAG, "lineItem is " + mLineItem);

        // Handed to subclasses through getListener. Each callback goes to a private notify method,
        // so status updates, timeout removal and consumption bookkeeping happen before the inner
        // listener is told.
        mAdListener = new AdListener() {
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
            public void onAdFailedToLoad(AdError error) {
                notifyAdLoadFailed(error);
            }
        };
    }

    protected AdListener getListener() {
        return mAdListener;
    }

    /**
     * Updates the current LineItem object if it differs from the given one.
     *
     * @param lineItem The latest LineItem object.
     */
    @Override
    public void updateLineItem(ILineItem lineItem) {
        // A different line item is copied into the existing object with copyFrom, so mLineItem
        // keeps its identity; an equal one changes nothing. The argument must be a LineItem or the
        // cast fails.
        if (!mLineItem.equals(lineItem)) {
            LogUtil.d(TAG, "updateLineItem: " + lineItem.toString());
            mLineItem.copyFrom((LineItem) lineItem);
        }
    }

    @Override
    public ILineItem getReadyLineItem() {
        return mLineItem;
    }

    protected InteractionArea getInteractionArea() {
        // A null area means none was set, and it defaults to ALL.
        return mInteractionArea != null ? mInteractionArea : InteractionArea.ALL;
    }

    public void setInteractionArea(InteractionArea area) {
        this.mInteractionArea = area;
    }

    @Override
    public void setAdListener(AdLoadListener listener) {
        mInnerAdListener = listener;
    }

    @Override
    public boolean innerLoadAd() {
        // When the status forbids loading, this returns false with no side effects. Otherwise it
        // marks loading, returns true at once and does the real work in a runnable posted to the
        // main thread.
        if (canLoad()) {
            LogUtil.d(TAG, "loadAd");
            notifyAdLoading();
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The lifecycle listener is obtained once and reused by later loads.
                        if (mLifecycleListener == null) {
                            mLifecycleListener = getLifecycleListener();
                        }
                        if (mLifecycleListener != null) {
                            LifecycleManager.getInstance().addListener(mLifecycleListener);
                        }
                        // The timeout is scheduled before loadAd, so a result reported
                        // synchronously inside loadAd still finds and removes it.
                        mUIHandler.sendEmptyMessageDelayed(MSG_SET_FAILED, MAX_LOAD_TIME);
                        loadAd();
                    } catch (Exception | Error e) {
                        e.printStackTrace();
                        notifyAdLoadFailed(AdError.INTERNAL_ERROR().appendError(e.toString()));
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
        // An exception from the subclass isReady counts as not ready; the status and the adapter
        // must both agree.
        boolean adapterIsReady = false;
        try {
            adapterIsReady = isReady();
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
        return getStatus().isReadyAvailable() && adapterIsReady;
    }

    public int getNetworkId() {
        return mLineItem.getNetwork().getNetworkId();
    }

    @Override
    public AdStatus getStatus() {
        return mStatus;
    }

    protected FeedType getFeedType() {
        return FeedType.UNKNOWN;
    }

    public View innerGetAdView() {
        return innerGetAdView(mContext);
    }

    public View innerGetAdView(Context context) {
        return innerGetAdView(context, false);
    }

    public View innerGetAdView(Context context, boolean isNewAdView) {
        return innerGetAdView(context, isNewAdView, null);
    }

    /**
     * A cached view is returned unless isNewAdView clears it. Otherwise the layout is chosen in
     * this order: the argument, the layout for getFeedType, mNativeAdLayout, then the policy. For
     * example, feed type VIDEO with mVideoAdLayout null and mNativeAdLayout set uses a copy of
     * mNativeAdLayout. The base getFeedType returns UNKNOWN, which matches no case in the switch.
     */
    public View innerGetAdView(Context context, boolean isNewAdView, NativeAdLayout nativeAdLayout) {
        if (isNewAdView) {
            mAdView = null;
        }

        if (mAdView != null) {
            return mAdView;
        }
        if (nativeAdLayout != null) {
            mCurrentNativeAdLayout = nativeAdLayout;
        } else {
            FeedType feedType = getFeedType();
            LogUtil.d(TAG, "FeedType: " + feedType.name());
            NativeAdLayout layout = null;
            switch (feedType) {
                case LARGE_IMAGE:
                    layout = mLargeImageAdLayout;
                    break;
                case SMALL_IMAGE:
                    layout = mSmallImageAdLayout;
                    break;
                case SMALL_IMAGE_VERTICAL:
                    layout = mSmallVerticalImageAdLayout;
                    break;
                case GROUP_IMAGE:
                    layout = mGroupImageAdLayout;
                    break;
                case VIDEO:
                    layout = mVideoAdLayout;
                    break;
            }
            if (layout == null) {
                layout = mNativeAdLayout;
                if (layout == null && mNativeAdLayoutPolicy != null) {
                    layout = mNativeAdLayoutPolicy.getNativeAdLayout(mLineItem);
                }
            }
            // With no layout from any source, the ad is marked consumed (status destroyed) and
            // null is returned.
            if (layout == null) {
                setConsumed();
                return null;
            }
            mCurrentNativeAdLayout = layout.copy();
        }
        // An explicit layout argument is inflated as given; only layouts picked here are copied
        // first.
        mCurrentNativeAdLayout.inflate(context);
        try {
            mAdView = getAdView(mCurrentNativeAdLayout);
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
        // A null view, including one caused by an exception caught above, is reported to the
        // status as INTERNAL_ERROR. The inner listener gets no callback, and null is still
        // returned.
        if (mAdView == null) {
            getStatus().onAdError(AdError.INTERNAL_ERROR());
        }
        return mAdView;
    }

    protected abstract View getAdView(NativeAdLayout nativeAdLayout);

    /**
     * Default adapter readiness; innerIsReady combines this with the status.
     */
    public boolean isReady() {
        return true;
    }

    protected abstract void loadAd();

    /**
     * A null return means no lifecycle listener is registered during loading.
     */
    protected LifecycleListener getLifecycleListener() {
        return null;
    }

    @Override
    public void innerDestroy() {
        LogUtil.d(TAG, "destroy");
        // The listener is removed at once. The rest is posted to the main thread, so it runs after
        // any load runnable already queued.
        LifecycleManager.getInstance().removeListener(mLifecycleListener);
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                mUIHandler.removeMessages(MSG_SET_FAILED);
                unregisterView();
                try {
                    destroy();
                } catch (Exception | Error e) {
                    e.printStackTrace();
                }
                // Set after the subclass destroy; pending impression checks then stop at their
                // next run.
                mIsDestroyed = true;
            }
        });
    }

    protected abstract void destroy();

    private void notifyAdLoading() {
        LogUtil.d(TAG, "ad loading");
        getStatus().startLoading();
    }

    private void notifyAdLoaded() {
        LogUtil.d(TAG, "ad loaded");
        // Success cancels the timeout and resets per-load state (cached view, show count, consumed
        // list), so the next innerGetAdView builds a fresh view for the new ad.
        mUIHandler.removeMessages(MSG_SET_FAILED);
        mAdView = null;
        mShownNum = 0;
        mSetConsumedViewList.clear();
        getStatus().markReady();
        if (mInnerAdListener != null) {
            mInnerAdListener.onAdLoaded(mLineItem.getMedId());
        }
    }

    private void notifyAdShown() {
        LogUtil.d(TAG, "ad shown");
        setShown();
        if (mInnerAdListener != null) {
            mInnerAdListener.onAdShown(mLineItem.getMedId());
        }
    }

    private void notifyAdClicked() {
        LogUtil.d(TAG, "ad clicked");
        if (mInnerAdListener != null) {
            mInnerAdListener.onAdClicked(mLineItem.getMedId());
        }
        setClicked();
    }

    private void notifyAdClosed() {
        LogUtil.d(TAG, "ad closed");
        if (mInnerAdListener != null) {
            mInnerAdListener.onAdClosed(mLineItem.getMedId());
        }
    }

    private void notifyAdLoadFailed(AdError adError) {
        // This path is also reached from the timeout message itself; removing any remaining copies
        // keeps one failure report per timeout. The error is tagged with network and ad unit
        // details before the status and the listener see it.
        mUIHandler.removeMessages(MSG_SET_FAILED);
        adError.innerNetwork(mLineItem.getNetwork())
                .innerAdUnitId(mLineItem.getAdId())
                .innerAdUnitName(mLineItem.getAdName())
                .innerLineItemParams(mLineItem.getParams());
        LogUtil.d(TAG, "ad failed, " + adError);
        getStatus().onAdError(adError);
        if (mInnerAdListener != null) {
            mInnerAdListener.onAdFailed(mLineItem.getMedId(), adError);
        }
    }

    /**
     * With a native cache config, each show is counted, and consumption is scheduled after
     * consumeDelay when the count reaches a positive max show count. With max 3, the third
     * onAdShown schedules it, and the equality test means later shows never reschedule. A max of 0
     * never consumes through shows. Without a cache config, the first show consumes immediately.
     */
    private void setShown() {
        if (mLineItem.getNativeCache() != null) {
            mShownNum++;
            if (mLineItem.getNativeCache().getMaxShowCount() > 0 && mShownNum == mLineItem.getNativeCache().getMaxShowCount()) {
                if (mSetConsumedViewList.contains(mAdView)) {
                    return;
                }
                LogUtil.d(TAG, "need setConsumed");
                mSetConsumedViewList.add(mAdView);
                mUIHandler.sendEmptyMessageDelayed(MSG_SET_CONSUMED, mLineItem.getNativeCache().getConsumeDelay());
            }
        } else {
            setConsumed();
        }
    }

    /**
     * With a cache config, a click schedules consumption after consumeDelay unless this view is
     * already scheduled. Without one, a click does nothing here, because the first show already
     * consumed the ad.
     */
    private void setClicked() {
        if (mLineItem.getNativeCache() != null) {
            if (mSetConsumedViewList.contains(mAdView)) {
                return;
            }
            LogUtil.d(TAG, "need setConsumed");
            mSetConsumedViewList.add(mAdView);
            mUIHandler.sendEmptyMessageDelayed(MSG_SET_CONSUMED, mLineItem.getNativeCache().getConsumeDelay());
        }
    }

    /**
     * Consumption means marking the status destroyed.
     */
    private void setConsumed() {
        LogUtil.d(TAG, "setConsumed");
        getStatus().markDestroyed();
    }

    /**
     * Passes only if the context and an attached, VISIBLE container exist and the container's
     * alpha is at least 0.9. The container must lie fully within the screen width, and its
     * overflow above the top or below the bottom must not exceed (100 - percentage)% of its
     * height. The screen must also be on and unlocked.
     */
    @Deprecated
    private boolean checkImpression(int percentage) {
        // If there is no context, return false.
        if (null == mContext) {
            return false;
        }
        // If there is no click view, return false.
        if (null == mClickViewGroup) {
            return false;
        }
        // If the click view has been detached, return false.
        if (null == mClickViewGroup.getParent()) {
            return false;
        }
        // If click view is currently set to be gone, return false.
        if (mClickViewGroup.getVisibility() != View.VISIBLE) {
            return false;
        }
        // Get the opacity of the clicked view and the ancestors of the clicked view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (mClickViewGroup.getAlpha() < 0.9f) {
                return false;
            }
        }
        // Get the position of the left-top point on the screen.
        int width = mClickViewGroup.getWidth();
        int height = mClickViewGroup.getHeight();
        int[] positionXY = new int[2];
        try {
            mClickViewGroup.getLocationOnScreen(positionXY);

        } catch (NullPointerException e) { // rarely thrown
            return false;
        }
        // Check if the click view is within the screen from left and right.
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        // Horizontally the whole width must fit: width 300 at x = 800 on a 1080-pixel screen
        // leaves 280 < 300, so the check fails.
        if ((positionXY[0] < 0) || (dm.widthPixels - positionXY[0] < width)) {
            return false;
        }

        // Check if the hiding rate is allowed.
        int totalHeightAllowed = (int) (height * (100 - percentage) / 100.0);
        if (positionXY[1] < 0 && Math.abs(positionXY[1]) > totalHeightAllowed) {
            return false;
        }

        // Measures overflow below the screen bottom as y + height - screenHeight against the same
        // allowance.
        if (positionXY[1] + height - dm.heightPixels > totalHeightAllowed) {
            return false;
        }
        // Check the lock screen status.
        return checkScreenStatus();
    }

    /**
     * Any exception or Error while querying the power or keyguard service is treated as not
     * viewable.
     */
    @Deprecated
    private boolean checkScreenStatus() {
        try {
            // 检查手机的PowerOn状态
            PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
            boolean screenOn = pm.isScreenOn();
            if (!screenOn) {
                return false;
            }
            // 检查手机的Lock状态
            KeyguardManager keyguardManager = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
            boolean isLocked = keyguardManager.inKeyguardRestrictedInputMode();
            if (isLocked) {
                return false;
            }
        } catch (Exception e) {
            return false;
        } catch (Error e) {
            return false;
        }
        return true;
    }

    /**
     * Holds the ad weakly, so delayed messages do not keep it alive; messages that arrive after
     * the ad is collected are dropped.
     */
    private static class UiHandler extends Handler {

        private WeakReference<NativeAdBase> hostRef;

        UiHandler(NativeAdBase adImpl) {
            // Always the main looper, whatever thread builds the ad.
            super(Looper.getMainLooper());
            hostRef = new WeakReference<>(adImpl);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            NativeAdBase adBase = hostRef.get();
            if (null == adBase) {
                return;
            }
            switch (msg.what) {
                case MSG_AD_CHECK_IMP:
                    LogUtil.d(adBase.TAG, "handle ad check msg");
                    // Polling stops silently here; only a later VISIBLE window change from the
                    // probe view restarts it.
                    if (adBase.mIsWindowHidden || adBase.mIsDestroyed) {
                        return;
                    }
                    if (adBase.checkImpression(MIN_VIEWABILITY_PERCENTAGE)) {
                        LogUtil.d(adBase.TAG, "ad impressed");
                        adBase.mIsImpressed = true;
                        if (adBase.mInteractionListener != null) {
                            adBase.mInteractionListener.onImpression();
                        }
                        if (adBase.mImpressionListener != null) {
                            adBase.mImpressionListener.onImpression();
                        }
                    } else {
                        LogUtil.d(adBase.TAG, "ad not impressed, check ad impression delay 1s");
                        // The check is retried every 100 ms until it passes, with no retry limit
                        // while the window stays visible and the ad is not destroyed.
                        sendEmptyMessageDelayed(MSG_AD_CHECK_IMP, 100);
                    }
                    break;
                case MSG_SET_CONSUMED:
                    adBase.setConsumed();
                    break;
                case MSG_SET_FAILED:
                    // Timeout path; notifyAdLoadFailed reports the failure and removes any
                    // remaining timeout messages.
                    adBase.notifyAdLoadFailed(AdError.TIMEOUT().appendError("TimeOut After MaxLoadTime: " + MAX_LOAD_TIME));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * A probe added as a child of the ad container only to receive onWindowVisibilityChanged and
     * pass it to its listener.
     */
    private class WindowVisibilityView extends View {

        private VisibilityListener listener;

        public WindowVisibilityView(Context context, VisibilityListener listener) {
            super(context);
            this.listener = listener;
            // Zero-by-zero layout params, so the probe takes no space in the container.
            setLayoutParams(new ViewGroup.LayoutParams(0, 0));
        }

        @Override
        protected void onWindowVisibilityChanged(int visibility) {
            super.onWindowVisibilityChanged(visibility);
            if (listener != null) {
                listener.onVisibilityChanged(visibility);
            }
        }
    }

    private interface VisibilityListener {
        void onVisibilityChanged(int visibility);
    }

    /**
     * A null view, list or listener, or an empty list, makes this a no-op. It unregisters this
     * ad's previous view and the view's previous owner, binds impression checking (only when the
     * view is a ViewGroup), records the view in the shared map and hooks every clickable view.
     */
    @Deprecated
    protected void registerViewForInteraction(View view, List clickableViews, InteractionListener listener) {
        if (view == null || clickableViews == null || clickableViews.isEmpty() || listener == null) {
            return;
        }

        if (mClickViewGroup != null) {
            LogUtil.d(TAG, "Native Ad was already registered with a View. Auto unregistering and proceeding.");
            unregisterView();
        }

        // Check if the same view has been registered with an object.
        if (mClickViewGroupMap.containsKey(view)) {
            LogUtil.w(TAG, "View already registered with a NativeAd. Auto unregistering and proceeding.");
            // The map value is a weak reference; if the previous owner was already collected,
            // there is nothing to unregister.
            NativeAdBase registeredAd = mClickViewGroupMap.get(view).get();
            if (registeredAd != null) {
                registeredAd.unregisterView();
            }
        }

        mClickViewGroup = view;
        mInteractionListener = listener;
        // Bind ad impression check to the view.
        if (mClickViewGroup instanceof ViewGroup) {
            registerForImpression((ViewGroup) mClickViewGroup);
        }
        // register click listener.
        mClickViewGroupMap.put(mClickViewGroup, new WeakReference<NativeAdBase>(this));

        // The list is raw, and each element is cast to View, so elements must be Views.
        for (Object clickableView : clickableViews) {
            registerClickListener((View) clickableView);
        }

    }


    /**
     * Sets only the impression listener; mInteractionListener is left as it was.
     */
    @Deprecated
    protected void registerViewForImpression(ViewGroup viewGroup, ImpressionListener impressionListener) {
        if (viewGroup == null || impressionListener == null) {
            return;
        }
        mImpressionListener = impressionListener;
        registerForImpression(viewGroup);
    }


    /**
     * The visibility listener receives every window visibility change, including those after the
     * impression.
     */
    @Deprecated
    protected void registerVisibilityChangeListener(ViewGroup viewGroup, VisibilityChangeListener listener) {
        if (viewGroup == null || listener == null) {
            return;
        }
        mVisibilityChangeListener = listener;
        registerForImpression(viewGroup);
    }


    /**
     * Resets the impression flag and swaps in a new probe view. The first existing probe child is
     * removed, so registering the same container again does not stack probes.
     */
    @Deprecated
    private void registerForImpression(ViewGroup view) {

        mIsImpressed = false;

        // Bind ad impression check to the view.

        mCheckView = new WindowVisibilityView(view.getContext(), new VisibilityListener() {
            @Override
            public void onVisibilityChanged(int visibility) {

                if (mVisibilityChangeListener != null) {

                    if (visibility == View.VISIBLE) {
                        mVisibilityChangeListener.onVisibilityChange(true);
                    } else {
                        mVisibilityChangeListener.onVisibilityChange(false);
                    }
                }
                // Once impressed, visibility changes no longer start or stop polling.
                if (mIsImpressed) {
                    return;
                }

                // Only GONE stops and only VISIBLE restarts the checks; INVISIBLE leaves the
                // current state unchanged.
                if (visibility == View.GONE) {
                    mIsWindowHidden = true;
                    if (mUIHandler != null) {
                        mUIHandler.removeMessages(MSG_AD_CHECK_IMP);
                        LogUtil.d(TAG, "window is gone, stop check ad imp");
                    }
                } else if (visibility == View.VISIBLE) {
                    mIsWindowHidden = false;
                    if (mUIHandler != null) {
                        mUIHandler.removeMessages(MSG_AD_CHECK_IMP);
                        // Removing before sending keeps at most one impression check pending.
                        mUIHandler.sendEmptyMessageDelayed(MSG_AD_CHECK_IMP, 100);
                        LogUtil.d(TAG, "window is visible, resume check ad imp");
                    }
                }
            }
        });

        int childCount = view.getChildCount();

        WindowVisibilityView oldView = null;
        for (int i = 0; i < childCount; i++) {
            View child = view.getChildAt(i);
            if (child instanceof WindowVisibilityView) {
                oldView = (WindowVisibilityView) child;
                break;
            }
        }
        if (oldView != null) {
            view.removeView(oldView);
        }

        view.addView(mCheckView);
    }

    /**
     * Listeners are cleared even when no view is registered. The teardown is skipped when the map
     * shows the view now belongs to another ad, so a former owner cannot detach the new owner's
     * probe or click listeners.
     */
    private void unregisterView() {

        mInteractionListener = null;
        mImpressionListener = null;
        if (null == mClickViewGroup) {
            return;
        }
        // Check if the registered view contains current instance.
        if (false == mClickViewGroupMap.containsKey(mClickViewGroup) || mClickViewGroupMap.get(mClickViewGroup).get() != this) {
            LogUtil.e(TAG, "View not registered with this NativeAd");
            return;
        }

        // Remove the listener if the view has already been registered to this instance.
        if (mUIHandler != null) {
            mUIHandler.removeMessages(MSG_AD_CHECK_IMP);
        }
        if (mClickViewGroup instanceof ViewGroup) {
            if (mCheckView != null) {
                ((ViewGroup) mClickViewGroup).removeView(mCheckView);
                mCheckView = null;
            }
        }

        mClickViewGroupMap.remove(mClickViewGroup);
        // Clears the click listeners and restores the saved clickable flags.
        unRegisterClickListener();
        mClickViewGroup = null;
    }


    @Deprecated
    private void registerClickListener(View view) {
        // The original flag is saved first, because setOnClickListener makes a view clickable.
        mClickViews.put(view, view.isClickable());
        view.setOnClickListener(mClickListener);

    }

    @Deprecated
    private void unRegisterClickListener() {

        for (View view : mClickViews.keySet()) {
            view.setOnClickListener(null);
            view.setClickable(mClickViews.get(view));
        }
        mClickViews.clear();
    }

    /**
     * Collects the view and all of its descendants depth-first, each parent before its children.
     */
    protected void addViewToList(List<View> list, View view) {
        if (list == null || view == null) {
            return;
        }
        list.add(view);
        // Collect all descendants recursively.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                addViewToList(list, group.getChildAt(i));
            }
        }
    }

    private HashMap<View, Boolean> clickableRecord = new HashMap<View, Boolean>();

    /**
     * With a null list, only the root's direct children are recorded, not the root itself. With a
     * list, the root and each View element are recorded and non-View elements are skipped.
     * Recording a view again overwrites its saved flag with the current one.
     */
    protected void recordClickable(View rootView, List allClickableViews) {

        if (rootView == null) {
            return;
        }

        if (allClickableViews == null) {

            if (rootView instanceof ViewGroup) {
                int count = ((ViewGroup) rootView).getChildCount();
                for (int i = 0; i < count; i++) {
                    View v = ((ViewGroup) rootView).getChildAt(i);
                    clickableRecord.put(v, v.isClickable());
                }
            }

        } else {
            clickableRecord.put(rootView, rootView.isClickable());
            for (Object item : allClickableViews) {
                if (item instanceof View) {
                    View view = (View) item;
                    clickableRecord.put(view, view.isClickable());
                }
            }
        }

    }


    /**
     * Clears each recorded view's click listener, restores its saved flag, then empties the
     * record.
     */
    protected void recoverClickable() {
        for (View view : clickableRecord.keySet()) {
            view.setOnClickListener(null);
            view.setClickable(clickableRecord.get(view));
        }
        clickableRecord.clear();
    }

    /**
     * Reuses one Toast by cancelling it and replacing its text; it is shown 20 ms later on the
     * main handler, and only if the context is still set.
     */
    protected void showToast(String text) {
        if (null == mContext) {
            return;
        }

        if (mToast != null) {
            mToast.cancel();
            mToast.setText(text);
        } else {
            mToast = Toast.makeText(mContext, text, Toast.LENGTH_LONG);
        }
        mUIHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (null != mContext) {
                    if (null != mToast) {
                        mToast.show();
                    }
                }
            }
        }, 20);
    }

    protected void cancelToast() {
        if (null != mToast) {
            mToast.cancel();
        }
    }

    /**
     * Clicks go only to the interaction listener and only while a context is set; the AdListener
     * click path is separate.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if ((mContext != null) && (mInteractionListener != null)) {
                mInteractionListener.onClick();
            }
        }
    };
}
