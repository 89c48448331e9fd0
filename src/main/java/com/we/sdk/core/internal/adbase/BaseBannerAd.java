/*
 * Base class for banner ads that wraps a subclass's network-specific view and turns its AdListener
 * callbacks into AdStatus changes and AdLoadListener events keyed by the line item's medId.
 * innerLoadAd checks AdStatus, marks loading, then on the main thread registers a lifecycle
 * listener, arms a 30-second timeout message and calls loadAd; the loaded or failed callback
 * removes that timeout. One main-looper handler runs the timeout, delayed consume marking and
 * repeated impression checks. Shows and clicks lead to consumption: at once without banner cache
 * settings, otherwise after a configured delay. The Unity-named methods place the ad view in a
 * PopupWindow over the activity's root view.
 */
package com.we.sdk.core.internal.adbase;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.we.sdk.core.api.ad.lifecycle.LifecycleListener;
import com.we.sdk.core.api.listener.AdError;
import com.we.sdk.core.api.listener.AdListener;
import com.we.sdk.core.api.listener.ImpressionListener;
import com.we.sdk.core.api.listener.VisibilityChangeListener;
import com.we.sdk.core.api.model.ILineItem;
import com.we.sdk.core.api.model.Network;
import com.we.sdk.core.api.tracker.WeSdkTracker;
import com.we.sdk.core.api.utils.LogUtil;
import com.we.sdk.core.api.utils.ScreenUtil;
import com.we.sdk.core.internal.callback.AdLoadListener;
import com.we.sdk.core.internal.adconfig.LineItem;
import com.we.sdk.core.internal.lifecycle.LifecycleManager;
import com.we.sdk.core.internal.facade.RequestTracker;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public abstract class BaseBannerAd extends AdWrapper {

    /**
     * Timeout in milliseconds (30 000) after which a pending load is reported as failed through
     * MSG_SET_FAILED.
     */
    private static final int MAX_LOAD_TIME = 1000 * 30;
    /**
     * Message codes handled by MessageHandler: repeated impression check, delayed consume marking
     * and load timeout.
     */
    private static final int MSG_AD_CHECK_IMP = 4096;
    private static final int MSG_SET_CONSUMED = 4097;
    private static final int MSG_SET_FAILED = 4098;
    /**
     * Used in checkImpression's vertical test; with 1, up to 99% of the view's height may lie off
     * screen and it still counts.
     */
    private static final int MIN_VIEWABILITY_PERCENTAGE = 1;

    private Context mContext;

    private AdLoadListener mInnerAdListener;
    private ImpressionListener mImpressionListener;
    private VisibilityChangeListener mVisibilityChangeListener;
    private AdListener mAdListener;
    private Handler mUIHandler;

    /**
     * Set once checkImpression passes; after that, visibility changes stop scheduling checks.
     */
    private boolean mIsImpressed;
    private ViewGroup mRegisterImpViewGroup;
    private boolean mIsDestroyed;

    /**
     * Held as the concrete LineItem; updateLineItem copies new values into this same instance
     * rather than replacing it.
     */
    private LineItem mLineItem;
    private AdStatus mStatus;
    private LifecycleListener mLifecycleListener;

    /**
     * Load-generation tokens for which a delayed consume is already scheduled, so each loaded ad
     * schedules it at most once.
     */
    private final ArrayList<Object> mSetConsumedList = new ArrayList<>();
    /**
     * Replaced on each successful load; it identifies the current load generation in
     * mSetConsumedList.
     */
    private Object mCurrentObject;
    /**
     * Shows counted since the last successful load, compared against the banner cache's max show
     * times.
     */
    private int mShownNum;

    private int mScreenWidth;

    protected final String TAG = getClass().getSimpleName();
    private PopupWindow mPopupWindow;
    /**
     * -1 means place by mPositionX/mPositionY in dp; any other value is a preset code passed to
     * PopupLayoutHelper.
     */
    private int mPositionCode = -1;
    private int mPositionX = 0;
    private int mPositionY = 0;

    /**
     * The line item is cast, so it must be a LineItem; its request timeout, cache timeout and
     * freeze time configure AdStatus, and the screen width read here is reused by getWidth.
     */
    public BaseBannerAd(Context context, ILineItem lineItem) {
        this.mContext = context;
        mLineItem = (LineItem) lineItem;
        mStatus = new AdStatus(mLineItem.getRequestTimeout(), mLineItem.getCacheTimeout(), mLineItem.getFreezeTime());
        mUIHandler = new MessageHandler(this);

        mScreenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
        LogUtil.d(TAG, "lineItem is " + mLineItem);
        // Subclasses report network events through this listener via getListener; each method
        // forwards to the matching private notify method.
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

    @Override
    public void updateLineItem(ILineItem lineItem) {
        // Copies field values into the existing mLineItem only when they differ; the argument must
        // also be a LineItem for the cast.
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
        this.mInnerAdListener = listener;
    }

    /**
     * Placed into the popup by setPopupWindow and hidden by hideUnity; it is fetched several times
     * per show.
     */
    public abstract View getAdView();

    public abstract String getHtml();

    /**
     * Runs on the main thread from innerLoadAd after the timeout is armed; results reported
     * through getListener remove that timeout.
     */
    protected abstract void loadAd();

    /**
     * Call this if you would like this ad to be counted as impressed and to
     * begin attempting to measure viewability.
     */
    @Deprecated
    protected void registerForImpression(ViewGroup adContentView, ImpressionListener listener) {
        if (adContentView == null || listener == null) {
            return;
        }
        // Both registration methods share one helper view; registering again replaces it and
        // resets mIsImpressed.
        mImpressionListener = listener;
        registerForImpression(adContentView);
    }

    /**
     * Call this if you would like this ad to begin attempting to measure
     * visibility change.
     */
    @Deprecated
    protected void registerVisibilityChangeListener(ViewGroup adContentView,
                                                    VisibilityChangeListener listener) {
        if (adContentView == null || listener == null) {
            return;
        }
        mVisibilityChangeListener = listener;
        registerForImpression(adContentView);
    }

    /**
     * Call this to register view for click listening purpose.
     */
    @Deprecated
    protected void registerForClick(final View clickView, final View.OnClickListener onClickListener) {
        if (null == clickView || null == onClickListener) {
            return;
        }
        // Sets the listener on the group itself and recurses into every descendant, so a tap
        // anywhere in the tree reaches onClickListener.
        if (clickView instanceof ViewGroup) {
            clickView.setOnClickListener(onClickListener);
            ViewGroup viewGroup = (ViewGroup) clickView;
            int childSize = viewGroup.getChildCount();
            for (int i = 0; i < childSize; i++) {
                View childView = viewGroup.getChildAt(i);
                registerForClick(childView, onClickListener);
            }
        } else {
            clickView.setOnClickListener(onClickListener);
        }
    }

    /**
     * Override this to report whether the underlying ad is ready to be shown.
     */
    protected boolean isReady() {
        // With this default, readiness in innerIsReady rests on AdStatus alone.
        return true;
    }

    @Override
    public boolean innerLoadAd() {
        // Returns false with no side effects when AdStatus refuses; otherwise the status becomes
        // loading right away and the actual load runs later on the main thread, so true only means
        // a load was started.
        if (canLoad()) {
            LogUtil.d(TAG, "loadAd");
            notifyAdLoading();
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The subclass listener is fetched once and reused, but it is added to
                        // LifecycleManager on every load.
                        if (mLifecycleListener == null) {
                            mLifecycleListener = getLifecycleListener();
                        }
                        if (mLifecycleListener != null) {
                            LifecycleManager.getInstance().addListener(mLifecycleListener);
                        }
                        // Armed before loadAd so a load that never calls back is failed after
                        // MAX_LOAD_TIME; notifyAdLoaded and notifyAdLoadFailed remove it.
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

    /**
     * Subclasses may return a listener; it is fetched on the first load and removed in
     * innerDestroy.
     */
    protected LifecycleListener getLifecycleListener() {
        return null;
    }

    @Override
    public boolean innerCanLoad() {
        return canLoad();
    }

    /**
     * Call this to determine if the ad can be loaded or not.
     */
    private boolean canLoad() {
        return getStatus().canLoad();
    }

    @Override
    public boolean innerIsReady() {
        boolean isReady = false;
        // A throwing isReady counts as not ready; the subclass and AdStatus must both agree.
        try {
            isReady = isReady();
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
        return getStatus().isReadyAvailable() && isReady;
    }

    @Override
    public AdStatus getStatus() {
        return mStatus;
    }

    /**
     * Gets the SDK Network ID associated to this ad.
     *
     * @return the SDK Network ID.
     */
    public int getNetworkId() {
        return mLineItem.getNetwork().getNetworkId();
    }

    protected int getWidth() {
        // Pixel widths: on Facebook the 320x50, 320x100 and 300x250 sizes stretch to full screen
        // width; other networks convert the fixed dp width with dip2px, and smart or unknown sizes
        // use the screen width.
        switch (mLineItem.getBannerAdSize()) {

            case BANNER_320_50:
                return mLineItem.getNetwork() == Network.FACEBOOK ? mScreenWidth : ScreenUtil.dip2px(mContext, 320);

            case BANNER_320_100:
                return mLineItem.getNetwork() == Network.FACEBOOK ? mScreenWidth : ScreenUtil.dip2px(mContext, 320);

            case BANNER_300_250:
                return mLineItem.getNetwork() == Network.FACEBOOK ? mScreenWidth : ScreenUtil.dip2px(mContext, 300);

            case BANNER_468_60:
                return ScreenUtil.dip2px(mContext, 468);

            case BANNER_728_90:
                return ScreenUtil.dip2px(mContext, 728);

            case SMART_BANNER:
                return mScreenWidth;

            default:
                return mScreenWidth;
        }
    }

    protected int getHeight() {
        // Facebook's 320x100 becomes 90 dp tall instead of 100; smart banners defer to
        // getSmartBannerHeight, and unknown sizes use 50 dp.
        switch (mLineItem.getBannerAdSize()) {

            case BANNER_320_50:
                return ScreenUtil.dip2px(mContext, 50);
            case BANNER_320_100:
                return mLineItem.getNetwork() == Network.FACEBOOK ? ScreenUtil.dip2px(mContext, 90) : ScreenUtil.dip2px(mContext, 100);
            case BANNER_300_250:
                return mLineItem.getNetwork() == Network.FACEBOOK ? ScreenUtil.dip2px(mContext, 250) : ScreenUtil.dip2px(mContext, 250);
            case BANNER_468_60:
                return ScreenUtil.dip2px(mContext, 60);
            case BANNER_728_90:
                return ScreenUtil.dip2px(mContext, 90);
            case SMART_BANNER:
                return getSmartBannerHeight(mContext);
            default:
                return ScreenUtil.dip2px(mContext, 50);
        }
    }

    /**
     * Subclasses may override this to give smart banners a network-specific height.
     */
    protected int getSmartBannerHeight(Context context) {
        return ScreenUtil.dip2px(context, 50);
    }

    /**
     * Called by showUnity after the popup is shown; pause is its counterpart from hideUnity. Both
     * only log by default.
     */
    protected void resume() {
        LogUtil.d(TAG, "resume Unity");
    }

    protected void pause() {
        LogUtil.d(TAG, "pause Unity");
    }

    /**
     * Call this to deintialize the ad.
     */
    @Override
    public void innerDestroy() {
        LogUtil.d(TAG, "destroy");
        // The lifecycle listener is removed at once, while teardown is posted to the main thread
        // so it runs after any load or show already posted.
        LifecycleManager.getInstance().removeListener(mLifecycleListener);
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                // Removing the pending timeout keeps a destroyed ad from later reporting a load
                // failure.
                mUIHandler.removeMessages(MSG_SET_FAILED);
                if (mPopupWindow != null) {
                    mPopupWindow.dismiss();
                }
                try {
                    destroy();
                } catch (Exception | Error e) {
                    e.printStackTrace();
                }
                // Set even if destroy throws; it stops further impression checks in
                // MessageHandler.
                mIsDestroyed = true;
            }
        });
    }

    protected abstract void destroy();

    /**
     * Uses a preset position code; it moves the popup now only if it is already showing, otherwise
     * it applies on the next showUnity.
     */
    public void setPositionUnity(final int positionCode) {
        this.mPositionCode = positionCode;
        updatePosition();
    }

    /**
     * Switches to free positioning by dp offsets, clearing any preset code.
     */
    public void setPositionUnity(int spacingX, int spacingY) {
        this.mPositionCode = -1;
        this.mPositionX = spacingX;
        this.mPositionY = spacingY;
        updatePosition();
    }

    private void updatePosition() {
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                // Nothing is moved while the popup is absent or not showing; mContext must be an
                // Activity here.
                if (mPopupWindow != null && mPopupWindow.isShowing()) {
                    View anchorView = ((Activity) mContext).getWindow().getDecorView().getRootView();
                    Point point = getPositionInPixels(anchorView);
                    mPopupWindow.update(anchorView, point.x, point.y, mPopupWindow.getWidth(), mPopupWindow.getHeight());
                }
            }
        });
    }

    public void showUnity() {
        LogUtil.d(TAG, "showUnity");
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                // Returns if already visibly shown. A popup still showing but hidden by hideUnity
                // passes the next check even when the ad is no longer ready, because
                // isInUnityPopup is true.
                if (isUnityShown()) {
                    return;
                }

                if (!innerIsReady() && !isInUnityPopup()) {
                    return;
                }

                setPopupWindow();
                showPopupWindow();
                resume();
            }
        });
    }

    public boolean isUnityShown() {
        // True only while the popup is showing and its content is VISIBLE; hideUnity leaves the
        // popup showing with its content GONE.
        return isInUnityPopup() && mPopupWindow.getContentView().getVisibility() == View.VISIBLE;
    }

    public boolean isInUnityPopup() {
        return mPopupWindow != null && mPopupWindow.isShowing();
    }

    private void setPopupWindow() {
        if (mPopupWindow == null) {
            // One popup is reused across shows; each call resets its size and content to the
            // current ad view.
            mPopupWindow = new PopupWindow();
        }

        mPopupWindow.setWidth(getWidth());
        mPopupWindow.setHeight(getHeight());
        mPopupWindow.setContentView(getAdView());
        // The activity window's layout flags are passed as the content view's system UI
        // visibility.
        int windowFlags = ((Activity) mContext).getWindow().getAttributes().flags;
        mPopupWindow.getContentView().setSystemUiVisibility(windowFlags);
        // Uses a sub-panel window type, laid out relative to the activity window.
        PopupLayoutHelper.setWindowLayoutType(mPopupWindow, WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL);
        getAdView().setVisibility(View.VISIBLE);
        mPopupWindow.setTouchable(true);
        mPopupWindow.update();
    }

    private void showPopupWindow() {
        View anchorView = ((Activity) mContext).getWindow().getDecorView().getRootView();
        Point point = getPositionInPixels(anchorView);
        // Offsets come from getPositionInPixels, which accounts for showAsDropDown placing the
        // popup below the anchor.
        mPopupWindow.showAsDropDown(anchorView, point.x, point.y);
    }

    private Point getPositionInPixels(View anchorView) {
        // Free positioning uses dp offsets from the root view's top-left; since the popup drops
        // below the anchor, the anchor height is subtracted, e.g. a 2000 px root with mPositionY 0
        // gives y offset -2000, the top edge.
        if (mPositionCode == -1) {
            int xPx = ScreenUtil.dip2px(mContext, mPositionX);
            int yPx = ScreenUtil.dip2px(mContext, mPositionY) - anchorView.getHeight();
            return new Point(xPx, yPx);
        } else {
            // Preset positioning: PopupLayoutHelper computes offsets from the code, the banner
            // size and the anchor size.
            int width = getWidth();
            int height = getHeight();
            int xPx = PopupLayoutHelper.getPositionX(mPositionCode, width, anchorView.getWidth());
            int yPx = PopupLayoutHelper.getPositionY(mPositionCode, height, anchorView.getHeight());
            return new Point(xPx, yPx);
        }
    }

    public void hideUnity() {
        LogUtil.d(TAG, "hide Unity");
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                // Hiding keeps the popup open: the ad view becomes GONE and the popup untouchable,
                // so showUnity can bring it back without creating the window again.
                if (isUnityShown()) {
                    getAdView().setVisibility(View.GONE);
                    mPopupWindow.setTouchable(false);
                    mPopupWindow.update();
                    pause();
                }
            }
        });
    }

    private void notifyAdLoading() {
        LogUtil.d(TAG, "ad loading");
        getStatus().startLoading();
    }

    private void notifyAdLoaded() {
        mUIHandler.removeMessages(MSG_SET_FAILED);

        // When the status is not loading, the log calls this an auto request, and the request is
        // reported to RequestTracker and WeSdkTracker before marking ready.
        if (!getStatus().isLoading()) {
            LogUtil.d(TAG, "ad auto request loaded");
            RequestTracker.forward(mLineItem.getRequestTrackUrl());
            LogUtil.d(TAG, "Tracker Request: " + mLineItem.getNetwork() + ", " + "Params: " + mLineItem.getParams());
            WeSdkTracker.getInstance().trackRequest(mLineItem);
        } else {
            LogUtil.d(TAG, "ad loaded");
        }

        getStatus().markReady();

        if (mInnerAdListener != null) {
            mInnerAdListener.onAdLoaded(mLineItem.getMedId());
        }

        //refresh flag
        mCurrentObject = new Object();
        // A new token and a cleared list start a fresh consume cycle: show counting restarts at
        // zero and one delayed consume may be scheduled again.
        mShownNum = 0;
        mSetConsumedList.clear();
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

    private void notifyAdLoadFailed(AdError error) {
        // Removes the timeout; when MSG_SET_FAILED itself led here, nothing is left to remove.
        mUIHandler.removeMessages(MSG_SET_FAILED);

        if (!getStatus().isLoading()) {
            LogUtil.d(TAG, "ad auto request failed");
            RequestTracker.forward(mLineItem.getRequestTrackUrl());
            LogUtil.d(TAG, "Tracker Request: " + mLineItem.getNetwork() + ", " + mLineItem.getParams());
            WeSdkTracker.getInstance().trackRequest(mLineItem);
        } else {
            LogUtil.d(TAG, "ad failed");
        }

        // The error is tagged with network, ad unit and params before AdStatus records it and the
        // inner listener receives it.
        error.innerNetwork(mLineItem.getNetwork())
                .innerAdUnitId(mLineItem.getAdId())
                .innerAdUnitName(mLineItem.getAdName())
                .innerLineItemParams(mLineItem.getParams());
        LogUtil.d(TAG, "ad load failed " + error);
        getStatus().onAdError(error);
        LogUtil.d(TAG, "currentstatus: " + getStatus().getStatus());
        LogUtil.d(TAG, "laststatus: " + getStatus().getLastStatus());

        if (mInnerAdListener != null) {
            mInnerAdListener.onAdFailed(mLineItem.getMedId(), error);
        }
    }

    private void setShown() {
        // With banner cache settings, shows only count toward the limit; without them, the first
        // show consumes the ad at once.
        if (mLineItem.getBannerCache() != null) {

            mShownNum++;

            // A max of 0 or less turns off the show limit. Equality means only the show that
            // reaches the limit schedules consuming, e.g. max 3 schedules on the third show.
            if (mLineItem.getBannerCache().getMaxShowTimes() > 0) {
                if (mShownNum == mLineItem.getBannerCache().getMaxShowTimes()) {
                    // Skips scheduling when a click already scheduled consuming for this load.
                    if (mSetConsumedList.contains(mCurrentObject)) {
                        return;
                    }
                    LogUtil.d(TAG, "need setConsumed");
                    mSetConsumedList.add(mCurrentObject);
                    // MSG_SET_CONSUMED fires after getConsumeDelay milliseconds and calls
                    // setConsumed.
                    mUIHandler.sendEmptyMessageDelayed(MSG_SET_CONSUMED, mLineItem.getBannerCache().getConsumeDelay());
                }
            }
        } else {
            setConsumed();
        }
    }

    private void setClicked() {
        // A click consumes regardless of show count: once per load generation after the cache
        // delay, or at once without cache settings.
        if (mLineItem.getBannerCache() != null) {
            if (mSetConsumedList.contains(mCurrentObject)) {
                return;
            }
            LogUtil.d(TAG, "need setConsumed");
            mSetConsumedList.add(mCurrentObject);
            mUIHandler.sendEmptyMessageDelayed(MSG_SET_CONSUMED, mLineItem.getBannerCache().getConsumeDelay());
        } else {
            setConsumed();
        }
    }

    private void setConsumed() {
        LogUtil.d(TAG, "setConsumed");
        // Consumption is recorded as AdStatus markDestroyed; the ad view itself is not torn down
        // here.
        getStatus().markDestroyed();
    }

    @Deprecated
    private void registerForImpression(ViewGroup adContentView) {
        // Resets impression state so this registration can report a new impression.
        mIsImpressed = false;
        mRegisterImpViewGroup = adContentView;

        // Add a zero-size View that reports window visibility changes for impression tracking.
        View impressionView = new WindowVisibilityView(adContentView.getContext(), new VisibilityCallback() {
            @Override
            public void onVisibilityChanged(int newVisibility) {

                if (mVisibilityChangeListener != null) {
                    if (newVisibility == View.VISIBLE) {
                        mVisibilityChangeListener.onVisibilityChange(true);
                    } else {
                        mVisibilityChangeListener.onVisibilityChange(false);
                    }
                }

                if (mIsImpressed) {
                    return;
                }

                // INVISIBLE neither starts nor stops checks.
                if (newVisibility == View.GONE) {
                    if (mUIHandler != null) {
                        mUIHandler.removeMessages(MSG_AD_CHECK_IMP);
                        LogUtil.d(TAG, "window is gone, stop check ad imp");
                    }

                } else if (newVisibility == View.VISIBLE) {
                    if (mUIHandler != null) {
                        // Removing first keeps at most one check pending when visibility flips
                        // repeatedly.
                        mUIHandler.removeMessages(MSG_AD_CHECK_IMP);
                        mUIHandler.sendEmptyMessageDelayed(MSG_AD_CHECK_IMP, 500);
                        LogUtil.d(TAG, "window is visible, resume check ad imp");
                    }
                }

            }
        });

        // clear before added
        View oldView = null;
        int childSize = adContentView.getChildCount();
        // Removes the first existing WindowVisibilityView so registering the same group again does
        // not stack helpers.
        for (int i = 0; i < childSize; i++) {
            View childView = adContentView.getChildAt(i);
            if (childView instanceof WindowVisibilityView) {
                oldView = childView;
                break;
            }
        }
        if (oldView != null) {
            adContentView.removeView(oldView);
        }

        // Zero size keeps the helper out of the layout; it only needs window visibility callbacks.
        adContentView.addView(impressionView, new ViewGroup.LayoutParams(0, 0));
    }

    @Deprecated
    private boolean checkImpression() {
        // Each test returns false, so MessageHandler retries later; all must pass for an
        // impression.
        if (mContext == null) {
            return false;
        }

        if (mRegisterImpViewGroup == null) {
            return false;
        }

        if (mRegisterImpViewGroup.getParent() == null) {
            return false;
        }

        if (mRegisterImpViewGroup.getVisibility() != View.VISIBLE) {
            return false;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Alpha below 0.90 counts as not visible.
            if (mRegisterImpViewGroup.getAlpha() < 0.90f) {
                return false;
            }
        }

        int width = mRegisterImpViewGroup.getWidth();
        int height = mRegisterImpViewGroup.getHeight();

        int[] xy = new int[2];
        try {
            mRegisterImpViewGroup.getLocationOnScreen(xy);
        } catch (NullPointerException e) {
            return false;
        }

        // The view must fit fully across the screen width, e.g. width 300 px at x 800 on a 1080 px
        // screen fails because 1080 - 800 = 280 < 300.
        DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();

        // Check x coordinate
        if (xy[0] < 0 || displayMetrics.widthPixels - xy[0] < width) {
            return false;
        }

        // Check y coordinate
        int percentVisible = (int) (height * (double) (100 - MIN_VIEWABILITY_PERCENTAGE) / 100);
        // percentVisible is 99% of the height: with height 100 px the view fails if more than 99
        // px lie above the top edge (y below -99) or below the bottom edge.
        if (xy[1] < 0 && Math.abs(xy[1]) > percentVisible) {
            return false;
        }

        // y + height - screen height is the part below the screen, e.g. y 1850, height 100, screen
        // 1920 gives 30, which passes.
        if (xy[1] + height - displayMetrics.heightPixels > percentVisible) {
            return false;
        }

        // A well-placed view is still not impressed while the screen is off or the keyguard
        // restricts input.
        if (!checkScreenStatus()) {
            return false;
        }

        return true;
    }

    @Deprecated
    private boolean checkScreenStatus() {
        try {
            // Any failure while querying these services counts as the screen being unavailable.
            PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
            if (!pm.isScreenOn()) {
                return false;
            }

            KeyguardManager km = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
            if (km.inKeyguardRestrictedInputMode()) {
                return false;
            }
        } catch (Exception | Error e) {
            return false;
        }

        return true;
    }

    @Deprecated
    private interface VisibilityCallback {
        void onVisibilityChanged(int newVisibility);
    }

    @Deprecated
    private class WindowVisibilityView extends View {

        private VisibilityCallback listener;

        public WindowVisibilityView(Context context, VisibilityCallback listener) {
            super(context);
            this.listener = listener;
        }

        @Override
        protected void onWindowVisibilityChanged(int visibility) {
            LogUtil.d(TAG, "visibility Changed: " + visibility);
            super.onWindowVisibilityChanged(visibility);
            if (listener != null) {
                listener.onVisibilityChanged(visibility);
            }
        }
    }

    /**
     * Main-looper handler holding its owner weakly, so queued delayed messages do not keep a
     * discarded ad alive; messages for a collected owner are dropped.
     */
    private static class MessageHandler extends Handler {
        private WeakReference<BaseBannerAd> ownerRef;

        MessageHandler(BaseBannerAd adapter) {
            super(Looper.getMainLooper());
            ownerRef = new WeakReference<>(adapter);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            BaseBannerAd adapter = ownerRef.get();
            if (adapter == null) {
                return;
            }

            switch (msg.what) {
                case MSG_AD_CHECK_IMP:
                    // Checks stop after destroy; a failed check retries every second until it
                    // passes or the window goes GONE.
                    if (!adapter.mIsDestroyed) {
                        LogUtil.d(adapter.TAG, "check ad impression");
                        if (adapter.checkImpression()) {
                            LogUtil.d(adapter.TAG, "ad impressed");
                            // This also stops later visibility callbacks from restarting checks.
                            adapter.mIsImpressed = true;
                            if (adapter.mImpressionListener != null) {
                                adapter.mImpressionListener.onImpression();
                            }
                        } else {
                            sendEmptyMessageDelayed(MSG_AD_CHECK_IMP, 1000);
                        }
                    }
                    break;
                case MSG_SET_CONSUMED:
                    adapter.setConsumed();
                    break;

                case MSG_SET_FAILED:
                    // Reached only if no load callback removed this message within MAX_LOAD_TIME.
                    adapter.notifyAdLoadFailed(AdError.TIMEOUT().appendError("TimeOut After MaxLoadTime: " + MAX_LOAD_TIME));
                    break;
            }
        }
    }
}
