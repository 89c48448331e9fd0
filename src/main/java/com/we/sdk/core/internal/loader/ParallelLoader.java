/*
 * Keeps ready ads for one ad unit topped up to a cache limit by starting line-item loads a few at
 * a time. Each check counts ready wrappers and works out how many more are needed. It caps
 * concurrent loads at half that need, rounded up, minus those already loading, and starts loads in
 * line-item order, each with a timeout message. It then applies any pending ad-unit refresh and
 * posts the next check five seconds later. Load results go to the parent before the listener.
 */
package com.we.sdk.core.internal.loader;

import android.content.Context;

import com.we.sdk.core.api.WeSdk;
import com.we.sdk.core.api.listener.AdError;
import com.we.sdk.core.api.tracker.WeSdkTracker;
import com.we.sdk.core.api.utils.LogUtil;
import com.we.sdk.core.internal.adbase.AdWrapper;
import com.we.sdk.core.internal.adconfig.AdUnit;
import com.we.sdk.core.internal.adconfig.LineItem;
import com.we.sdk.core.internal.facade.RequestTracker;
import com.we.sdk.core.http.HttpUtils;

import java.util.List;

public class ParallelLoader<T extends AdWrapper> extends DefaultMediator<T> {

    /**
     * Upper bound on loads running at once, recomputed from the remaining need on every check.
     */
    private int parallelCount;
    /**
     * Target number of ready ads; the constructor turns zero or negative values into 1.
     */
    private int cacheLimit;

    public ParallelLoader(AdUnit adUnit, int cacheLimit, AdapterFactory factory) {
        super(adUnit, factory);
        this.cacheLimit = cacheLimit <= 0 ? 1 : cacheLimit;
        updateParallelCount(this.cacheLimit);
    }

    // Load at most half (rounded up) of the given count at once, at least one
    private void updateParallelCount(int limit) {
        // A limit of 5 gives (5+1)/2 = 3 and a limit of 4 gives 2; callers pass zero or more, so
        // only 0 yields 0 and is raised to 1.
        parallelCount = (limit + 1) / 2;
        if (parallelCount == 0) {
            parallelCount = 1;
        }
        LogUtil.d(tag, "ParallelCount: " + parallelCount);

    }

    @Override
    protected void checkLoadState() {
        Context context = WeSdk.getDefault().getContext();
        if (!HttpUtils.isNetworkAvailable(context)) {
            // No network
            LogUtil.d(tag, "checkStatus, Network Error");
            // Nothing starts without a network, but the check is still rescheduled, so loading
            // resumes once the network is back.
            scheduleNextCheck();
            return;
        }

        // Loaded number
        int adapterReadyCount = 0;
        // Ready wrappers are counted once among the remaining ids and again among the line items,
        // and both totals count toward the cache.
        List<String> ids = getRemainingIds();
        if (ids != null) {
            for (String id : ids) {
                AdWrapper adWrapper = adapters.get(id);
                if (adWrapper != null && adWrapper.innerIsReady()) {
                    adapterReadyCount++;
                }
            }
        }

        int lineItemReadyCount = 0;
        for (LineItem lineItem : lineItems) {
            AdWrapper adWrapper = adapters.get(lineItem.getMedId());
            if (adWrapper != null && adWrapper.innerIsReady()) {
                lineItemReadyCount++;
            }
        }

        int preCachedCount = adapterReadyCount + lineItemReadyCount;
        LogUtil.d(tag, "All CacheCount: " + preCachedCount);
        // With cacheLimit 5 and 2 ready, need is 3 and parallelCount becomes 2; a full cache gives
        // need 0 and parallelCount 1.
        int needCacheCount = cacheLimit - adapterReadyCount - lineItemReadyCount;
        needCacheCount = needCacheCount < 0 ? 0 : needCacheCount;
        LogUtil.d(tag, "Need CacheCount: " + needCacheCount);
        updateParallelCount(needCacheCount);
        // This is zero or negative when enough loads are already running, and then the loop below
        // exits before starting anything.
        int canStartCount = parallelCount - countLoadingAdapters();
        LogUtil.d(tag, "CanStartCount: " + canStartCount);
        int startCount = 0;
        for (LineItem lineItem : lineItems) {
            // Only adapterReadyCount is tested here; wrappers found ready raise it, while only
            // loads that actually start raise startCount.
            if (adapterReadyCount >= cacheLimit || startCount >= canStartCount) {
                break;
            }
            // Remove the dead adapters
            removeFailedAdapter(lineItem);
            // Get or create Adapter
            T adWrapper = getOrCreateAdapter(lineItem);
            if (adWrapper != null) {
                // Error and no-fill intervals are set on the wrapper status on every pass, before
                // readiness is checked.
                adWrapper.getStatus().setErrorInterval(10000);
                adWrapper.getStatus().setNoFillInterval(30000);
                if (adWrapper.innerIsReady()) {
                    // Adapter is ready
                    LogUtil.d(tag, "IsReady, " + lineItem.getDescription());
                    adapterReadyCount++;
                } else {
                    // Load ad
                    if (adWrapper.innerLoadAd()) {
                        // A timeout message carrying the line item is queued for its request
                        // timeout only when innerLoadAd reports that the load started.
                        handler.sendMessageDelayed(handler.obtainMessage(MediatorHandler.MSG_LINE_ITEM_TIMEOUT, lineItem),
                                lineItem.getRequestTimeout());
                        startCount++;
                        LogUtil.d(tag, "StartLoad, " + lineItem.getDescription());
                        // request url tracker
                        RequestTracker.forward(lineItem.getRequestTrackUrl());
                        LogUtil.d(tag, "Tracker Request: "
                                + lineItem.getNetwork() + ", " + lineItem.getParams());
                        WeSdkTracker.getInstance().trackRequest(lineItem);
                    } else {
                        LogUtil.d(tag, "Cannot Load, " + lineItem.getDescription());
                    }
                }
            } else {
                LogUtil.d(tag, "Create Adapter Failed, " + lineItem.getDescription());
            }
        }

        // Apply the pending ad unit
        if (pendingAdUnit != null) {
            // Applying the pending unit after the loop keeps this pass on the current line items,
            // and clearing it means it applies once.
            refreshAdUnit(pendingAdUnit);
            pendingAdUnit = null;
        }
        // Check for the next time
        scheduleNextCheck();
    }

    private void scheduleNextCheck() {
        if (handler != null) {
            // Removing queued checks first stops repeated calls from stacking them; with no
            // handler, nothing is scheduled.
            handler.removeMessages(MediatorHandler.MSG_CHECK_LOAD_STATE);
            handler.sendEmptyMessageDelayed(MediatorHandler.MSG_CHECK_LOAD_STATE,
                    5000L);
        }
    }

    @Override
    public void onAdLoaded(String id) {
        // The parent handles the event first, then the listener is notified if one is set.
        super.onAdLoaded(id);
        if (listener != null) {
            listener.onAdLoaded(id);
        }
        LogUtil.d(tag, "notifyLoaded");
    }

    @Override
    public void onAdFailed(String id, AdError err) {
        // Same order as a load: parent first, then the optional listener.
        super.onAdFailed(id, err);
        if (listener != null) {
            listener.onAdFailed(id, err);
        }
        LogUtil.d(tag, "notifyFailed");
    }
}
