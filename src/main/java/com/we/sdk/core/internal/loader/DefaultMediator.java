/*
 * Runs one load round at a time over an ad unit's line items and reports a single loaded or failed
 * result per round to the listener. loadAd resets the round and posts a check to a main-looper
 * handler. checkLoadState then either returns a ready adapter or starts more line items, up to the
 * parallel limit. Each adapter's onAdLoaded and onAdFailed callbacks, and each per-item timeout
 * message, run that check again. startedIds, failedIds and timedOutIds are shared by the check,
 * the callbacks and the handler. An AdUnit given to updateAdUnit takes effect only when the next
 * round starts.
 */
package com.we.sdk.core.internal.loader;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.we.sdk.core.api.WeSdk;
import com.we.sdk.core.api.ad.RewardedVideoAd;
import com.we.sdk.core.api.listener.AdError;
import com.we.sdk.core.api.model.Network;
import com.we.sdk.core.api.tracker.WeSdkTracker;
import com.we.sdk.core.api.utils.LogUtil;
import com.we.sdk.core.internal.adbase.AdStatus;
import com.we.sdk.core.internal.adbase.AdWrapper;
import com.we.sdk.core.internal.adconfig.AdUnit;
import com.we.sdk.core.internal.adconfig.LineItem;
import com.we.sdk.core.internal.adconfig.LoadConfig;
import com.we.sdk.core.internal.callback.AdLoadListener;
import com.we.sdk.core.internal.callback.RewardedVideoListener;
import com.we.sdk.core.internal.facade.RequestTracker;
import com.we.sdk.core.http.HttpUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Mediator that multi-adapters needed, Which is used for loading ad and notify user.
 */
public class DefaultMediator<T extends AdWrapper> extends BaseMediator<T>
    implements RewardedVideoListener {
    String tag;
    /**
     * Every line item id seen since the first refreshAdUnit call, old and new. It stays null until
     * then, which makes getRemainingIds return null.
     */
    private List<String> allLineItemIds;
    AdUnit adUnit;
    /**
     * Held until loadAd applies it at the start of the next round, so an update made mid-round
     * never changes the lists being walked.
     */
    AdUnit pendingAdUnit;
    List<LineItem> lineItems;
    private AdapterFactory adapterFactory;
    /**
     * Adapters keyed by line item medId. The map is synchronized because adapter callbacks may
     * arrive off the main thread, as onAdLoaded checks.
     */
    Map<String, T> adapters;
    AdLoadListener listener;
    MediatorHandler handler;
    private LoadConfig.Priority loadStrategy;
    /**
     * Parallel count from the AdUnit. Each check starts at most this value minus the adapters
     * still loading and not timed out.
     */
    int loadLimit;
    /**
     * Ids handled in this round, including ready ones found by checkLoadState. An id in this list
     * is never started again in the same round.
     */
    List<String> startedIds;
    /**
     * Ids whose load could not start or that reported failure in this round.
     */
    List<String> failedIds;
    /**
     * Ids whose request timeout fired before they were ready. They are left out of the loading
     * count and the higher-eCPM test, and allLineItemsFailed treats them as failed.
     */
    List<String> timedOutIds;
    /**
     * True once any innerLoadAd call returns true in the round. If every line item was handled and
     * this is still false, the round fails with "No LineItem Started".
     */
    boolean loadStarted;
    private boolean loading;
    /**
     * Guards the listener so that only one loaded or failed callback is sent per round.
     */
    private boolean notified;

    /**
     * Create mediator with AdUnit and AdapterFactory
     * @param adUnit The AdUnit
     * @param adapterFactory The AdapterFactory
     */
    public DefaultMediator(AdUnit adUnit, AdapterFactory adapterFactory) {
        tag = getClass().getSimpleName() + "_" + adUnit.getName();
        applyAdUnit(adUnit);

        this.adapterFactory = adapterFactory;
        // The map's initial capacity comes from lineItemCount, so applyAdUnit must run before this
        // line.
        adapters = Collections.synchronizedMap(new HashMap<String, T>(lineItemCount()));
        // Bound to the main looper, so load checks and timeouts always run on the main thread.
        handler = new MediatorHandler(this, Looper.getMainLooper());
        startedIds = new ArrayList<>();
        failedIds = new ArrayList<>();
        timedOutIds = new ArrayList<>();
        LogUtil.d(tag, "create DefaultMediator, adUnit is " + this.adUnit.getAdId());
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    /**
     * lineItems is the list that shuffle mode reorders. Its order decides which item is started
     * first and which ready item is picked first.
     */
    private void applyAdUnit(AdUnit adUnit) {
        this.adUnit = adUnit;
        loadLimit = this.adUnit.getParallelCount();
        loadStrategy = this.adUnit.getPriority();
        lineItems = this.adUnit.getAvailableLineItems();
    }

    @Override
    public void updateAdUnit(AdUnit adUnit) {
        LogUtil.d(tag, "updateAdUnit");
        pendingAdUnit = adUnit;
    }

    /**
     * On the first call, this snapshots the current ids before switching AdUnits, so ids the new
     * AdUnit drops stay reachable through getRemainingIds. Adapters for ids that are kept receive
     * the new LineItem, and new ids are appended. Example: old [a,b], new [b,c] gives
     * allLineItemIds [a,b,c], and getRemainingIds returns [a].
     */
    void refreshAdUnit(AdUnit adUnit) {
        LogUtil.d(tag, "updateAdUnitImpl");
        if (allLineItemIds == null) {
            allLineItemIds = new ArrayList<>();
            for (LineItem item : lineItems) {
                allLineItemIds.add(item.getMedId());
            }
        }

        applyAdUnit(adUnit);

        for (LineItem item : lineItems) {
            T adapter = adapters.get(item.getMedId());
            if (adapter != null) {
                adapter.updateLineItem(item);
            }

            if (!allLineItemIds.contains(item.getMedId())) {
                allLineItemIds.add(item.getMedId());
            }
        }

        LogUtil.d(tag, "allLineItemIdList: " + allLineItemIds.toString());
    }

    int lineItemCount() {
        return lineItems.size();
    }

    @Override
    public void setListener(AdLoadListener listener) {
        this.listener = listener;
    }

    @Override
    public void loadAd() {
        // A call made while a round is running is ignored. loading is cleared only by notifyLoaded
        // or notifyFailed.
        if (!loading) {
            LogUtil.d(tag, "loadAd");
            loading = true;
            startedIds.clear();
            loadStarted = false;
            notified = false;
            failedIds.clear();
            // an item that timed out and is still loading stays timed out
            for (String id : new ArrayList<>(timedOutIds)) {
                T adapter = adapters.get(id);
                if (adapter == null || !adapter.getStatus().isLoading()) {
                    timedOutIds.remove(id);
                }
            }

            // The pending AdUnit is applied before shuffling, so the shuffle acts on the new line
            // item list.
            if (pendingAdUnit != null) {
                refreshAdUnit(pendingAdUnit);
                pendingAdUnit = null;
            }

            if(adUnit.getLoadMode() == LoadConfig.LoadMode.SHUFFLE){
                LogUtil.d(tag, "Shuffle Mode, Shuffle LineItem List Start.");
                Collections.shuffle(lineItems);
                for (LineItem item : lineItems) {
                    LogUtil.d(tag,item.getDescription());
                }
                LogUtil.d(tag, "Shuffle Mode, Shuffle LineItem List End.");

            }

            // Clears the stopped flag and posts a check. The first checkLoadState runs later on
            // the main looper, not inside loadAd.
            handler.restart();
        } else {
            LogUtil.d(tag, "isLoading");
        }
    }

    /**
     * Checks in order: a ready adapter for an id dropped by an update wins at once. Next, a ready
     * current item is chosen according to network, priority and eCPM. Then the round fails if
     * every item failed or timed out, or if there is no network and nothing is loading. Otherwise
     * more items are started. Any path that does not notify leaves the round open until a callback
     * or timeout triggers the next check.
     */
    protected void checkLoadState() {
        String readyHighId;
        int readyHighCount;

        // First check if a line item removed by an AdUnit update is already loaded
        readyHighId = null;
        readyHighCount = 0;
        List<String> list = getRemainingIds();
        if (list != null) {
            for (String str : list) {
                T adapter = adapters.get(str);
                if (adapter != null && adapter.innerIsReady()) {
                    if (readyHighId == null) {
                        readyHighId = str;
                    }

                    ++readyHighCount;
                }
            }
        }

        if (readyHighCount > 0) {
            // If already loaded, return directly
            LogUtil.d(tag, "Removed Ready Count is " + readyHighCount);
            notifyLoaded(readyHighId);
            return;
        }

        // readyHighCount is still 0 at this point, because a positive count returned above.
        readyHighId = null;
        // Ready adapters are added to startedIds so they are not started again. readyHighId is the
        // first ready item in lineItems order.
        for (LineItem item : lineItems) {
            T adapter = getAdapter(item);
            if (adapter != null && adapter.innerIsReady()) {
                if (!startedIds.contains(item.getMedId())) {
                    startedIds.add(item.getMedId());
                }

                if (readyHighId == null) {
                    readyHighId = item.getMedId();
                }

                ++readyHighCount;
            }
        }

        if (readyHighCount > 0) {
            // If there is ready ads, decide by load priority and eCPM whether to return them now
            LogUtil.d(tag, "Ready Count is " + readyHighCount);
            // A ready DSPMOB item ignores the load strategy and waits only for higher-eCPM items
            // that are loading. Example: DSPMOB ready at 2.0 while an item at 3.0 is loading and
            // not timed out, so the round stays open.
            if (isDspMobLineItem(readyHighId)) {
                LogUtil.d(tag, "DspMob Loaded");
                if (!hasHigherEcpmLoading(readyHighId)) {
                    LogUtil.d(tag, "Not higher Ecpm Than DspMob Is Loading, Loaded");
                    //Has loaded ads and no higher eCPM loading
                    notifyLoaded(readyHighId);
                    return;
                }

            } else if (loadStrategy == LoadConfig.Priority.TIME) {
                LogUtil.d(tag, "Time, Loaded");
                notifyLoaded(readyHighId);
                return;

            } else if (loadStrategy == LoadConfig.Priority.ECPM
                && !hasHigherEcpmLoading(readyHighId)) {
                LogUtil.d(tag, "Not higher Ecpm Is Loading, Loaded");
                notifyLoaded(readyHighId);
                return;
            }
        }

        if (allLineItemsFailed()) {
            LogUtil.d(tag, "All Failed");
            notifyFailed(AdError.INTERNAL_ERROR().innerMessage("All LineItem Failed"));
            return;
        }

        // With no network, the round fails only if nothing is loading. Otherwise it continues and
        // may still try to start items.
        if (!HttpUtils.isNetworkAvailable(WeSdk.getDefault().getContext())) {
            LogUtil.d(tag, "Network Is Not Connected");
            if (countLoadingAdapters() == 0) {
                LogUtil.d(tag, "Load Failed");
                notifyFailed(AdError.NETWORK_ERROR());
                return;
            }
        }

        // Start load next items, up to the parallel limit minus the ones still loading
        int startedCount = 0;
        // available can be zero or negative, and then nothing starts. Example: a limit of 3 with 2
        // loading gives 1.
        int available = loadLimit - countLoadingAdapters();
        for (LineItem item : lineItems) {
            if (startedCount >= available) {
                break;
            }

            if (!startedIds.contains(item.getMedId())) {
                startedIds.add(item.getMedId());
                removeFailedAdapter(item);
                // A start that fails does not use the budget, so the loop moves on to the next
                // item.
                if (startLoad(item)) {
                    ++startedCount;
                }
            }
        }

        // Check if all line items have failed to load
        if (allLineItemsFailed()) {
            LogUtil.d(tag, "All Failed");
            notifyFailed(AdError.INTERNAL_ERROR().innerMessage("All LineItem Failed"));
        } else if (startedIds.size() == lineItems.size() && !loadStarted) {
            notifyFailed(AdError.INTERNAL_ERROR().innerMessage("No LineItem Started"));
        }

    }

    /**
     * remove adaptor which is not ready and can be loaded again
     */
    void removeFailedAdapter(LineItem item) {
        // Runs only when adUnit.isEnabled() is false. Dropping the adapter makes startLoad create
        // a new one through getOrCreateAdapter.
        if (!adUnit.isEnabled()) {
            T adapter = getAdapter(item);
            if (adapter != null && !adapter.innerIsReady() && adapter.innerCanLoad()) {
                LogUtil.e(tag, "Remove Adapter: " + item.getDescription());
                adapters.remove(item.getMedId());
            }
        }
    }

    /**
     * Returns true only when innerLoadAd accepts the request. That call posts a timeout message
     * carrying the LineItem and fires request tracking. If innerLoadAd refuses, the id is marked
     * failed without any callback. If the adapter cannot be created, the failure goes through
     * onAdFailed, which also schedules another check.
     */
    private boolean startLoad(LineItem item) {
        T adapter = getOrCreateAdapter(item);
        if (adapter != null) {
            if (adapter.innerLoadAd()) {
                loadStarted = true;
                Message message = new Message();
                message.what = MediatorHandler.MSG_LINE_ITEM_TIMEOUT;
                message.obj = item;
                // stop() removes every pending timeout, so timeouts from a finished round never
                // fire.
                handler.sendMessageDelayed(message, item.getRequestTimeout());
                LogUtil.d(tag, "Start load: " + item.getDescription());
                logTaurus("Start Load: " + item.getDescription());
                RequestTracker.forward(item.getRequestTrackUrl());
                LogUtil.d(tag,
                    "Tracker Request: " + item.getNetwork() + ", " + item.getParams());
                WeSdkTracker.getInstance().trackRequest(item);
                return true;
            } else {
                failedIds.add(item.getMedId());
                LogUtil.d(tag, "Cannot load adapter");
            }
        } else {
            onAdFailed(item.getMedId(), AdError.INVALID_REQUEST()
                .innerMessage("Failed to create adapter: " + item.getNetwork()));
        }

        return false;
    }

    private void logTaurus(String msg) {
        Log.i("Taurus", msg);
    }

    /**
     * An id counts as done if it has failed or timed out. With an empty lineItems list this
     * returns true, so such a round fails at the first check.
     */
    boolean allLineItemsFailed() {
        for (LineItem item : lineItems) {
            String lineItemId = item.getMedId();
            if (!failedIds.contains(lineItemId) && !timedOutIds.contains(lineItemId)) {
                return false;
            }
        }
        return true;
    }

    /**
     * An id that is not in lineItems gets a baseline of 0, so any loading item with a positive
     * eCPM counts as higher. The comparison is strict.
     */
    private boolean hasHigherEcpmLoading(String lineItemId) {
        float startedAdEcpm = 0;
        LineItem startedAdLineItem = findLineItem(lineItemId);
        if (startedAdLineItem != null) {
            startedAdEcpm = startedAdLineItem.getEcpm();
        }

        for (LineItem item : lineItems) {
            T adapter = adapters.get(item.getMedId());
            if (adapter != null && adapter.getStatus().isLoading() && !timedOutIds.contains(item.getMedId())) {
                if (item.getEcpm() > startedAdEcpm) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isDspMobLineItem(String lineItemId) {
        LineItem lineItem = findLineItem(lineItemId);
        if (lineItem != null) {
            if (lineItem.getNetwork() == Network.DSPMOB) {
                return true;
            }
        } else {
            return false;
        }
        return false;
    }

    /**
     * Searches only the current lineItems, so ids dropped by an update return null and their
     * tracking steps are skipped.
     */
    private LineItem findLineItem(String lineItemId) {
        for (LineItem item : lineItems) {
            if (item.getMedId().equals(lineItemId)) {
                return item;
            }
        }

        return null;
    }

    /**
     * Counts every adapter in the map, including those for ids dropped by an update. It iterates a
     * copied list of entries, not the live map.
     */
    protected int countLoadingAdapters() {
        int val = 0;
        List<Map.Entry<String, T>> list = new ArrayList<>(adapters.entrySet());
        int size = list.size();

        for (int i = 0; i < size; ++i) {
            AdStatus status = list.get(i).getValue().getStatus();
            if (status.isLoading() && !timedOutIds.contains(list.get(i).getKey())) {
                ++val;
            }
        }

        return val;
    }

    /**
     * Registers this mediator as the adapter's listener, so all of its callbacks reach the methods
     * below.
     */
    protected T getOrCreateAdapter(LineItem item) {
        T adapter = getAdapter(item);
        if (adapter == null) {
            adapter = (T) adapterFactory.createAdapter(item);
            if (adapter != null) {
                LogUtil.d(tag, "create adapter for " + item.getDescription());
                adapter.setAdListener(this);
                adapters.put(item.getMedId(), adapter);
            } else {
                LogUtil.e(tag, "Failed to create adapter: " + item.getNetwork());
            }
        }
        return adapter;
    }

    T getAdapter(LineItem item) {
        T adapter = null;
        if (adapters.containsKey(item.getMedId())) {
            adapter = adapters.get(item.getMedId());
        }
        return adapter;
    }

    @Override
    public boolean isReady() {
        return getReadyAdapter() != null;
    }

    /**
     * Ids that an AdUnit update dropped, in the order first seen. Returns null before any update.
     */
    List<String> getRemainingIds() {
        if (allLineItemIds != null) {
            List<String> list = new ArrayList<>(allLineItemIds);
            for (LineItem item : lineItems) {
                list.remove(item.getMedId());
            }

            return list;
        }
        return null;
    }

    @Override
    public T getReadyAdapter() {
        T adapter;

        List<String> list = getRemainingIds();
        if (list != null) {
            for (String str : list) {
                adapter = adapters.get(str);
                if (adapter != null && adapter.innerIsReady()) {
                    return adapter;
                }
            }
        }

        for (LineItem item : lineItems) {
            T itemAdapter = adapters.get(item.getMedId());
            if (itemAdapter != null && itemAdapter.innerIsReady()) {
                return itemAdapter;
            }
        }
        return null;
    }

    @Override
    public List<T> getReadyAdapters() {
        List<T> readyAdapters = new ArrayList<>();
        List<String> list = getRemainingIds();
        if (list != null) {
            for (String str : list) {
                T adapter = adapters.get(str);
                if (adapter != null && adapter.innerIsReady()) {
                    readyAdapters.add(adapter);
                }
            }
        }

        for (LineItem item : lineItems) {
            T adapter = adapters.get(item.getMedId());
            if (adapter != null && adapter.innerIsReady()) {
                readyAdapters.add(adapter);
            }
        }

        return readyAdapters;
    }

    @Override
    public List<T> getAdList() {
        return new ArrayList<>(adapters.values());
    }

    @Override
    public void destroy() {
        LogUtil.d(tag, "destroy()");
        listener = null;
        handler.stop();
        for (T adapter : adapters.values()) {
            adapter.setAdListener(null);
            adapter.innerDestroy();
        }

        if (allLineItemIds != null) {
            allLineItemIds.clear();
        }
    }

    /**
     * Stops the handler even when the round was already notified, so pending checks and timeouts
     * are cancelled. Clearing loading lets the next loadAd start a round.
     */
    void notifyLoaded(String id) {
        handler.stop();
        if (!notified) {
            notified = true;
            if (listener != null) {
                listener.onAdLoaded(id);
            }
            loading = false;

            LineItem item = findLineItem(id);
            if (item != null) {
                LogUtil.d(tag, "notifyLoaded: " + item.getDescription());
            }
        }

    }

    /**
     * The failure is reported with an empty id. The ad unit id and name are added to the error
     * only when a listener is set.
     */
    void notifyFailed(AdError error) {
        handler.stop();
        if (!notified) {
            notified = true;
            if (listener != null) {
                error.innerAdUnitId(adUnit.getAdId()).innerAdUnitName(adUnit.getName());
                listener.onAdFailed("", error);
            }

            loading = false;
            LogUtil.d(tag, "notifyFailed");
        }

    }

    @Override
    public void onAdLoaded(String id) {
        timedOutIds.remove(id);
        if (loading) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                checkLoadState();
            } else {
                handler.scheduleLoad();
            }
        }

        LineItem item = findLineItem(id);
        if (item != null) {
            LogUtil.d(tag, "onAdLoaded, LineItem is " + item.getDescription());
            logTaurus("onAdLoaded, LineItem is " + item.getDescription());
            RequestTracker.forward(item.getSuccessTrackUrl());
            LogUtil.d(tag,
                "Tracker Success: " + item.getNetwork() + ", " + item.getParams());
            WeSdkTracker.getInstance().trackAdLoaded(item);

        }

        AdWrapper adapter = adapters.get(id);
        if (adapter != null) {
            long loadedSpentTime = adapter.getStatus().getReadyDuration();
            int time = (int) loadedSpentTime / 100;
            LogUtil.d(tag,
                "loadedSpentTime is " + loadedSpentTime + ", time is " + time);
        }
    }

    @Override
    public void onAdShown(String id) {
        LineItem item = findLineItem(id);
        if (item != null) {
            LogUtil.d(tag, "onAdShown, LineItem is " + item.getDescription());
            logTaurus("onAdShown, LineItem is " + item.getDescription());
            RequestTracker.forward(item.getImpTrackUrl());
            LogUtil.d(tag, "Tracker Impl: " + item.getNetwork() + ", " + item.getParams());
            WeSdkTracker.getInstance().trackAdShown(item);
        }

        if (listener != null) {
            listener.onAdShown(id);
        }
    }

    @Override
    public void onAdClicked(String id) {
        LineItem item = findLineItem(id);
        if (item != null) {
            LogUtil.d(tag, "onAdClicked, LineItem is " + item.getDescription());
            logTaurus("onAdClicked, LineItem is " + item.getDescription());
            RequestTracker.forward(item.getClickTrackUrl());
            LogUtil.d(tag, "Tracker Click: " + item.getNetwork() + ", " + item.getParams());
            WeSdkTracker.getInstance().trackAdClicked(item);
        }

        if (listener != null) {
            listener.onAdClicked(id);
        }
    }

    @Override
    public void onAdClosed(String id) {
        LineItem item = findLineItem(id);
        if (item != null) {
            LogUtil.d(tag, "onAdClosed, LineItem is " + item.getDescription());
            logTaurus("onAdClosed, LineItem is " + item.getDescription());
            WeSdkTracker.getInstance().trackAdClosed(item);
        }

        if (listener != null) {
            listener.onAdClosed(id);
        }
    }

    @Override
    public void onAdFailed(String id, AdError error) {
        LineItem item = findLineItem(id);
        if (item != null) {
            error.innerNetwork(item.getNetwork())
                .innerAdUnitId(adUnit.getAdId())
                .innerAdUnitName(adUnit.getName())
                .innerLineItemParams(item.getParams());

            LogUtil.d(tag, "onAdFailedToLoad, LineItem is " + item.getDescription()
                + ", error is " + error.toString());
            logTaurus("onAdFailedToLoad, LineItem is" + item.getDescription()
                + ", Error is " + error.toString());
            WeSdkTracker.getInstance().trackAdFailedToLoad(item);
        }

        AdWrapper adapter = adapters.get(id);
        if (adapter != null) {
            long failedSpentTime = adapter.getStatus().getLoadFailDuration();
            int time = (int) failedSpentTime / 100;
            LogUtil.d(tag,
                "failedSpentTime is " + failedSpentTime + ", time is " + time);
        }
        failedIds.add(id);
        if (loading) {
            handler.scheduleLoad();
        }
    }

    @Override
    public void onVideoStarted(String id) {
        LineItem item = findLineItem(id);
        if(item != null){
            LogUtil.d(tag, "onVideoStarted, LineItem is " + item.getDescription());
            logTaurus("onVideoStarted, LineItem is " + item.getDescription());
            WeSdkTracker.getInstance().trackVideoStarted(item);
        }

        if(listener != null){
            ((RewardedVideoListener)listener).onVideoStarted(id);
        }
    }

    @Override
    public void onVideoCompleted(String id) {
        LineItem item = findLineItem(id);
        if(item != null){
            LogUtil.d(tag, "onVideoCompleted, LineItem is " + item.getDescription());
            logTaurus("onVideoCompleted, LineItem is " + item.getDescription());
            WeSdkTracker.getInstance().trackVideoCompleted(item);
        }

        if(listener != null){
            ((RewardedVideoListener)listener).onVideoCompleted(id);
        }
    }

    @Override
    public void onRewarded(String id, RewardedVideoAd.RewardItem item) {
        LineItem lineItem = findLineItem(id);
        if(lineItem != null){
            LogUtil.d(tag, "onRewarded, LineItem is " + lineItem.getDescription());
            logTaurus("onRewarded, LineItem is " + lineItem.getDescription());
            WeSdkTracker.getInstance().trackRewarded(lineItem);
        }

        if(listener != null){
            ((RewardedVideoListener)listener).onRewarded(id, item);
        }
    }

    @Override
    public void onRewardFailed(String id) {
        LineItem item = findLineItem(id);
        if(item != null){
            LogUtil.d(tag, "onRewardFailed, LineItem is " + item.getDescription());
            logTaurus("onRewardFailed, LineItem is " + item.getDescription());
            WeSdkTracker.getInstance().trackRewardFailed(item);
        }

        if(listener != null){
            ((RewardedVideoListener)listener).onRewardFailed(id);
        }
    }

    /**
     * Holds the mediator through a weak reference, so queued messages do not keep it alive. Once
     * stopped, it ignores new checks and any messages it was already handed.
     */
    protected static class MediatorHandler extends Handler {
        static final int MSG_CHECK_LOAD_STATE = 4096;
        static final int MSG_LINE_ITEM_TIMEOUT = 4097;
        private boolean stopped;
        private WeakReference<DefaultMediator> mediatorRef;

        private MediatorHandler(DefaultMediator mediator, Looper loop) {
            super(loop);
            mediatorRef = new WeakReference<>(mediator);
        }

        private void restart() {
            stopped = false;
            sendEmptyMessage(MSG_CHECK_LOAD_STATE);
        }

        private void stop() {
            stopped = true;
            removeMessages(MSG_CHECK_LOAD_STATE);
            removeMessages(MSG_LINE_ITEM_TIMEOUT);
        }

        /**
         * Pending checks are removed before one is posted, so a burst of callbacks leads to a
         * single check.
         */
        private void scheduleLoad() {
            if (stopped) {
                return;
            }

            removeMessages(MSG_CHECK_LOAD_STATE);
            sendEmptyMessage(MSG_CHECK_LOAD_STATE);
        }

        @Override
        public void handleMessage(Message msg) {
            if (stopped) {
                return;
            }

            DefaultMediator mediator = mediatorRef.get();
            if (mediator == null) {
                return;
            }

            switch (msg.what) {
                case MSG_CHECK_LOAD_STATE:
                    LogUtil.d(mediator.tag, "handleMessage");
                    mediator.checkLoadState();
                    break;
                // A timed-out item no longer counts as loading, so the check that follows can
                // start the next item. Example: with a limit of 1, a times out, the loading count
                // drops to 0, and b starts. If a loads later, onAdLoaded clears its timeout.
                case MSG_LINE_ITEM_TIMEOUT:
                    LineItem lineItem = (LineItem) msg.obj;
                    AdWrapper adapter = mediator.getAdapter(lineItem);
                    if (!adapter.innerIsReady()) {
                        mediator.timedOutIds.add(lineItem.getMedId());
                    }

                    LogUtil.d(mediator.tag, "timeOut: " + lineItem.getName());
                    mediator.checkLoadState();
                    break;
                default:
                    break;
            }

        }
    }

}
