/*
 * Replaces only the load check with an in-order walk. A ready adapter for an id dropped by an
 * update wins first. After that, lineItems are walked in order, and the first ready one reached is
 * returned, with no regard to priority or eCPM. Items are started in order within the parallel
 * budget. Already started items are passed over, and the walk ends at a ready item or when the
 * budget is spent. Round state, timeouts and callbacks all come from DefaultMediator.
 */
package com.we.sdk.core.internal.loader;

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

/**
 * The Mediator that multi-adapters needed, loading line items in list order
 */
public class SequentialMediator<T extends AdWrapper> extends DefaultMediator<T> {

    /**
     * Create mediator with AdUnit and AdapterFactory
     *
     * @param adUnit         The AdUnit
     * @param adapterFactory The AdapterFactory
     */
    public SequentialMediator(AdUnit adUnit, AdapterFactory adapterFactory) {
        super(adUnit, adapterFactory);
    }

    @Override
    protected void checkLoadState() {
        String id;
        int count;

        // First check if a line item removed by an AdUnit update is already loaded
        id = null;
        count = 0;
        List<String> list = getRemainingIds();
        if (list != null) {
            for (String str : list) {
                T adapter = adapters.get(str);
                if (adapter != null && adapter.innerIsReady()) {
                    if (id == null) {
                        id = str;
                    }

                    ++count;
                }
            }
        }

        if (count > 0) {
            // If already loaded, return directly
            LogUtil.d(tag, "Removed Ready Count is " + count);
            notifyLoaded(id);
            return;
        }

        if (allLineItemsFailed()) {
            LogUtil.d(tag, "All Failed");
            notifyFailed(AdError.INTERNAL_ERROR().innerMessage("All LineItem Failed"));
            return;
        }

        int startedCount = 0;
        // The budget is computed once, before the walk.
        int available = loadLimit - countLoadingAdapters();

        for (LineItem item : lineItems) {
            T adapter = getAdapter(item);
            // The ready test comes before the started test, so an earlier item that becomes ready
            // wins even while later items are loading. Example: [a,b] with a limit of 1. a times
            // out and b starts, then a loads, so the next check returns a.
            if (adapter != null && adapter.innerIsReady()) {
                notifyLoaded(item.getMedId());
                // After the break, the final failure checks cannot override this, because
                // notifyFailed is ignored once notified is set.
                break;
            }

            // The network is checked at each step of the walk. The round fails only when nothing
            // is loading.
            if (!HttpUtils.isNetworkAvailable(WeSdk.getDefault().getContext())) {
                LogUtil.d(tag, "Network Is Not Connected");
                if (countLoadingAdapters() == 0) {
                    LogUtil.d(tag, "Load Failed");
                    notifyFailed(AdError.NETWORK_ERROR());
                    return;
                }
            }

            // Once the budget is spent, the walk ends, so later items, ready or not, are not
            // examined in this pass.
            if (startedCount < available) {
                if (startedIds.contains(item.getMedId())) {
                    continue;
                }
                startedIds.add(item.getMedId());
                removeFailedAdapter(item);
                adapter = getOrCreateAdapter(item);
                if (adapter != null) {
                    if (adapter.innerLoadAd()) {
                        loadStarted = true;
                        ++startedCount;
                        handler.sendMessageDelayed(handler.obtainMessage(MediatorHandler.MSG_LINE_ITEM_TIMEOUT, item),
                            item.getRequestTimeout());
                        LogUtil.d(tag, "Start load: " + item.getDescription());
                        RequestTracker.forward(item.getRequestTrackUrl());
                        LogUtil.d(tag, "Tracker Request: " + item.getNetwork() + ", "
                            + item.getParams());
                        WeSdkTracker.getInstance().trackRequest(item);
                        if (startedCount >= available) {
                            break;
                        }
                    } else {
                        // A refused start uses none of the budget, and the walk continues to the
                        // next item.
                        failedIds.add(item.getMedId());
                        LogUtil.d(tag, "Cannot load adapter: " + item.getDescription());
                    }
                } else {
                    onAdFailed(item.getMedId(), AdError.INVALID_REQUEST()
                        .innerMessage("Failed to create adapter: " + item.getNetwork()));
                }
            } else {
                break;
            }
        }

        if (allLineItemsFailed()) {
            LogUtil.d(tag, "All Failed");
            notifyFailed(AdError.INTERNAL_ERROR().innerMessage("All LineItem Failed"));
        } else if (startedIds.size() == lineItems.size() && !loadStarted) {
            notifyFailed(AdError.INTERNAL_ERROR().innerMessage("No LineItem Started"));
        }

    }

}
