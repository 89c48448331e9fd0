package com.we.sdk.core.api.ad;

import static com.we.sdk.TestHelper.showWindow;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.we.sdk.core.api.WeAdLoader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** A splash from the stand-in network lands in its container and reports shown and closed. */
@RunWith(RobolectricTestRunner.class)
public class SplashAdTest {
    @Rule
    public final StandInNetworks host = new StandInNetworks();

    @Test
    public void splashLandsInItsContainerAndReportsClosed() throws Exception {
        // The container is set as the activity's content, so it is attached and can become visible
        // once the window is shown.
        FrameLayout container = new FrameLayout(host.activity);
        host.activity.setContentView(container);
        WeAdLoader.loadSplashAd(host.activity, "test-splash", container, host.events);
        host.events.await("loaded");

        ArrayList<View> title = new ArrayList<>();
        // Exactly one view with the splash title text is expected, so the ad was placed in the
        // container once.
        container.findViewsWithText(title, "Splash title", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, title.size());
        showWindow(host.activity);
        // Nothing is clicked, so three seconds of main-looper time must be enough for the splash
        // to be shown and then close on its own.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(List.of("loaded", "shown", "closed"), host.events.list);
    }

    @Test
    public void emptyParamsFailOverToTheNextLineItem() throws Exception {
        WeAdLoader.loadSplashAd(host.activity, "test-splash-waterfall", new FrameLayout(host.activity), host.events);
        host.events.await("loaded");
        // The ready line item is expected to be the one named next, and only loaded is recorded,
        // so the earlier item's failure gives the listener no callback.
        assertEquals("next", WeAdLoader.getSplashAdReadyLineItem("test-splash-waterfall").getName());
        assertEquals(List.of("loaded"), host.events.list);
    }
}
