package com.we.sdk.core.api.ad;

import static com.we.sdk.TestHelper.find;
import static com.we.sdk.TestHelper.finishPageLoad;
import static com.we.sdk.TestHelper.idle;
import static com.we.sdk.TestHelper.poll;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.we.sdk.core.api.WeAdLoader;
import com.we.sdk.core.api.model.Network;
import com.we.sdk.core.internal.creative.web.WebAdView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/**
 * A Unity game's HTML banner (CreativeBanner) in a popup over the activity (320x470 dp screen,
 * 320x50 banner): placed by position code or dp, moved, hidden, and shown again only for its own
 * network, or for any, also after its impression.
 */
@RunWith(RobolectricTestRunner.class)
public class BannerAdViewUnityTest {
    @Rule
    public final StandInNetworks host = new StandInNetworks();

    @Test
    public void popupShowsAtAPositionMovesAndHides() throws Exception {
        BannerAdView banner = WeAdLoader.getBanner(host.activity, "test-unity-banner");
        banner.setAdListener(host.events);
        banner.hideUnity(); // nothing loaded yet: nothing to hide
        banner.setPositionUnity(0, 20); // nor to move
        banner.showUnity(1); // top centre, once loaded
        banner.loadAdUnity();
        finishPageLoad(poll("the banner's web view", () -> find(banner, WebAdView.class, 8)));
        host.await("banner popup", () -> shadowOf(host.activity.getApplication()).getLatestPopupWindow() != null);
        PopupWindow popup = shadowOf(host.activity.getApplication()).getLatestPopupWindow();
        assertEquals(0, y(popup));

        banner.hideUnity();
        assertEquals(View.GONE, visibility(popup));
        banner.showUnity(7, new int[]{Network.DSPMOB.getNetworkId()}); // (7, 27) alone would be x, y
        assertEquals(View.GONE, visibility(popup));
        banner.showUnity(7, new int[]{Network.CREATIVE.getNetworkId()});
        assertEquals(View.VISIBLE, visibility(popup));
        assertEquals(420, y(popup));

        // The popup's window becomes visible: the impression uses up the banner (no banner_cache),
        // which stays in the popup and still moves, hides and shows.
        popup.getContentView().getRootView().getViewRootImpl().dispatchAppVisibility(true);
        host.events.await("shown");
        banner.setPositionUnity(1);
        assertEquals(0, y(popup));
        banner.setPositionUnity(0, 20);
        assertEquals(20, y(popup));
        banner.hideUnity();
        assertEquals(View.GONE, visibility(popup));
        banner.showUnity(7); // bottom centre, for any network
        assertEquals(View.VISIBLE, visibility(popup));
        assertEquals(420, y(popup));
    }

    /** The popup window's y on screen once the main thread has run the SDK's posted work. */
    private static int y(PopupWindow popup) {
        idle();
        return ((WindowManager.LayoutParams) popup.getContentView().getRootView().getLayoutParams()).y;
    }

    private static int visibility(PopupWindow popup) {
        idle();
        return popup.getContentView().getVisibility();
    }
}
