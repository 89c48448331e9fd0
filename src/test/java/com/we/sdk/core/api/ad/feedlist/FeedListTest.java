/*
 * Sets a default large native layout on the feed-list unit, loads two feeds, takes them with
 * getFeedListAds and checks each feed's type and title. It then adds each feed's view to a
 * LinearLayout shown as content, clicks inside two of them and compares the recorded events.
 */
package com.we.sdk.core.api.ad.feedlist;

import static com.we.sdk.TestHelper.showWindow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.we.sdk.R;
import com.we.sdk.core.api.WeAdLoader;
import com.we.sdk.core.api.ad.StandInNetworks;
import com.we.sdk.core.api.ad.nativead.layout.NativeAdLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** A feed list gives the requested feeds, each a view bound in the app's layout that reports shown, clicked and closed. */
@RunWith(RobolectricTestRunner.class)
public class FeedListTest {
    @Rule
    public final StandInNetworks host = new StandInNetworks();

    @Test
    public void givesItsFeedsAndEachAView() throws Exception {
        // The layout is set before loadFeedList; the ids textview_title, button_call_to_action and
        // layout_adchoices read below are expected in the views it builds.
        WeAdLoader.getFeedList(host.activity, "test-feeds").setDefaultAdLayout(NativeAdLayout.getLargeLayout1());
        WeAdLoader.loadFeedList(host.activity, "test-feeds", 2, host.events);
        host.events.await("loaded");

        List<Feed> feeds = WeAdLoader.getFeedListAds("test-feeds");
        assertEquals(2, feeds.size());
        assertEquals(FeedType.SMALL_IMAGE, feeds.get(1).getType());
        // Once the feeds are taken, the unit is expected to report not ready.
        assertFalse(WeAdLoader.isFeedListReady("test-feeds"));
        LinearLayout list = new LinearLayout(host.activity);
        host.activity.setContentView(list);
        String[] titles = {"Feed one", "Feed two"};
        for (int i = 0; i < 2; i++) {
            View view = feeds.get(i).getView();
            assertEquals(titles[i], ((TextView) view.findViewById(R.id.textview_title)).getText().toString());
            list.addView(view);
        }
        showWindow(host.activity);
        // The call-to-action of the first feed should give clicked, and the ad-choices area of the
        // second should close it, which removes its view and leaves one child in the list.
        feeds.get(0).getView().findViewById(R.id.button_call_to_action).performClick();
        feeds.get(1).getView().findViewById(R.id.layout_adchoices).performClick();
        // idle runs the main-thread work that was posted, which delivers the events and removes
        // the closed view before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getChildCount());
        assertEquals(List.of("loaded", "shown", "shown", "clicked", "closed"), host.events.list);
    }
}
