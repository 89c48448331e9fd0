/*
 * Stand-in for a third-party ad network's feed-list adapter (the SDK serves feed lists only through
 * CustomFeedList subclasses that the server config names by class; no real network is rebuilt here).
 * It builds up to the requested count of feeds from its line item's params {"items": [{"type"
 * (a FeedType name), "title", "body", "cta", "icon", "image"}, ...]} and binds each into the layout
 * FeedList hands it; reports loaded, shown when a feed view is on screen, clicked on a tap in the
 * interaction area, closed when the user closes a feed (its ad-choices corner). Empty params fail
 * the load.
 */
package com.we.sdk.stubs.network;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.we.sdk.core.api.ad.feedlist.Feed;
import com.we.sdk.core.api.ad.feedlist.FeedType;
import com.we.sdk.core.api.ad.interaction.InteractionChecker;
import com.we.sdk.core.api.ad.interaction.SimpleImpressionListener;
import com.we.sdk.core.api.ad.nativead.layout.NativeAdLayout;
import com.we.sdk.core.api.ad.nativeinteraction.InteractionArea;
import com.we.sdk.core.api.listener.AdError;
import com.we.sdk.core.api.model.ILineItem;
import com.we.sdk.core.api.utils.ViewUtil;
import com.we.sdk.core.custom.CustomFeedList;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StandInFeedList extends CustomFeedList<JSONObject> {

    private final Context context;
    private final String itemsJson;
    private final List<Feed<JSONObject>> feeds = new ArrayList<>();
    private final List<InteractionChecker> checkers = new ArrayList<>();

    public StandInFeedList(Context context, ILineItem item) {
        super(context, item);
        this.context = context;
        this.itemsJson = item.getServerExtras().get("items");
    }

    @Override
    protected void loadAd() {
        JSONArray items = new JSONArray();
        try {
            items = new JSONArray(itemsJson);
        } catch (Exception e) {
            // no items in the params: no feeds
        }
        if (items.length() == 0) {
            getAdListener().onAdFailedToLoad(AdError.INVALID_REQUEST().appendError("no feeds in params"));
            return;
        }
        feeds.clear();
        for (int i = 0; i < Math.min(getCount(), items.length()); i++) {
            feeds.add(new Feed<>(this, items.optJSONObject(i)));
        }
        getAdListener().onAdLoaded();
    }

    @Override
    public List<Feed<JSONObject>> getFeedList() {
        return feeds;
    }

    @Override
    public FeedType getFeedType(JSONObject data) {
        try {
            return FeedType.valueOf(data.optString("type", "LARGE_IMAGE"));
        } catch (IllegalArgumentException e) {
            return FeedType.UNKNOWN;
        }
    }

    @Override
    protected View getView(JSONObject data, FeedType type, NativeAdLayout layout) {
        layout.setTitle(data.optString("title"));
        layout.setBody(data.optString("body"));
        layout.setCallToAction(data.optString("cta"));
        if (data.has("icon")) {
            layout.setIcon(data.optString("icon"));
        }
        if (data.has("image")) {
            layout.setMedia(data.optString("image"));
        }
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getAdListener().onAdClicked();
            }
        };
        InteractionArea area = getInteractionArea();
        List<View> clickable = area == InteractionArea.CALL_TO_ACTION
                ? Collections.<View>singletonList(layout.getCallToAction())
                : area == InteractionArea.NON_MEDIA_VIEW ? layout.getNonMediaViewList() : layout.getAllViewList();
        for (View view : clickable) {
            if (view != null) {
                view.setOnClickListener(click);
            }
        }
        final ViewGroup root = layout.getRootLayout();
        if (layout.getAdChoicesLayout() != null) {
            layout.setAdChoicesText("Close");
            layout.getAdChoicesLayout().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewUtil.removeFromParent(root);
                    getAdListener().onAdClosed();
                }
            });
        }
        InteractionChecker checker = new InteractionChecker(context);
        checker.checkImpression(root, new SimpleImpressionListener() {
            @Override
            public void onImpression() {
                getAdListener().onAdShown();
            }
        });
        checkers.add(checker);
        return root;
    }

    @Override
    protected void destroy() {
        for (InteractionChecker checker : checkers) {
            checker.destroy();
        }
        checkers.clear();
        feeds.clear();
    }
}
