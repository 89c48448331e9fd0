/*
 * Starts a StandInWaterfall before each test, with unit ev holding a single TEST line item named
 * only at eCPM 2.5, and stops it afterwards. Each test first loads the interstitial through
 * WeAdLoader and waits until the listener records loaded. The first test checks the track requests
 * the server gets and the TrackerInfo that registered WeSdkTracker listeners receive. The second
 * checks what TestInterstitial records, and the third destroys the ad and checks the cache.
 */
package com.we.sdk.core.internal.loader;

import static com.we.sdk.TestHelper.settle;
import static com.we.sdk.core.internal.loader.StandInWaterfall.TEST;
import static com.we.sdk.core.internal.loader.StandInWaterfall.item;
import static com.we.sdk.core.internal.loader.StandInWaterfall.unit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.we.sdk.core.api.WeAdLoader;
import com.we.sdk.core.api.WeSdk;
import com.we.sdk.core.api.ad.InterstitialAd;
import com.we.sdk.core.api.tracker.SimpleTrackerListener;
import com.we.sdk.core.api.tracker.TrackerInfo;
import com.we.sdk.core.api.tracker.WeSdkTracker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Ad event tracking, lifecycle forwarding and destroying an ad, on a loaded interstitial. */
@RunWith(RobolectricTestRunner.class)
public class AdEventsTest {
    private StandInWaterfall waterfall;
    private final StandInWaterfall.Listener listener = new StandInWaterfall.Listener();

    @Before
    public void setUp() throws Exception {
        waterfall = new StandInWaterfall(unit("ev", 1, 1, 15, 1800, item("only", TEST, 1, 2.5f, "{\"delay\":0}")));
    }

    @After
    public void tearDown() {
        waterfall.stop();
    }

    /**
     * Polls up to 10000 ms for loaded, so every test starts from a ready interstitial.
     */
    private void load() throws InterruptedException {
        WeAdLoader.loadInterstitial(waterfall.app, "ev", listener);
        assertTrue(settle(() -> listener.list.contains("loaded"), 10000));
    }

    /** Request, success, impression and click reach the track host, and a WeSdkTracker listener gets each as a TrackerInfo, also when another removes itself in its callback. */
    @Test
    public void eventsReachTrackHostAndTrackerListener() throws Exception {
        List<String> infos = new ArrayList<>();
        SimpleTrackerListener tracker = new SimpleTrackerListener() {
            // Each entry joins the event with the unit id, network id, ad type and eCPM; for
            // example, the request gives request ev 0 2 2.5.
            private void add(String event, TrackerInfo info) {
                infos.add(event + " " + info.getAdUnitId() + " " + info.getNetworkId() + " " + info.getAdType() + " " + info.geteCPM());
            }

            @Override
            public void onAdRequest(TrackerInfo info) {
                add("request", info);
            }

            @Override
            public void onAdLoaded(TrackerInfo info) {
                add("loaded", info);
            }

            @Override
            public void onAdShown(TrackerInfo info) {
                add("shown", info);
            }

            @Override
            public void onAdClicked(TrackerInfo info) {
                add("clicked", info);
            }
        };
        // once should appear right after the first request entry and nowhere else, while tracker
        // keeps getting every later event.
        SimpleTrackerListener once = new SimpleTrackerListener() {
            @Override
            public void onAdRequest(TrackerInfo info) {
                WeSdkTracker.getInstance().unRegisterListener(this); // removes itself within its callback
                infos.add("once");
            }
        };
        WeSdkTracker.getInstance().registerListener(tracker);
        WeSdkTracker.getInstance().registerListener(once);
        try {
            load();
            WeAdLoader.showInterstitial("ev");
            // No click is performed here, yet four tracks, a click among them, and a clicked
            // callback are expected; the failure message prints everything the server received.
            assertTrue(waterfall.server.received().toString(), settle(() -> waterfall.tracks().size() == 4, 5000));
        } finally {
            // Both listeners are unregistered from the shared tracker even when an assertion
            // fails, so later tests do not receive these callbacks.
            WeSdkTracker.getInstance().unRegisterListener(tracker);
            WeSdkTracker.getInstance().unRegisterListener(once);
        }
        List<String> tracks = waterfall.tracks();
        // The tracks are sorted in natural order because the order in which they arrive is not
        // what is asserted.
        tracks.sort(null);
        assertEquals(Arrays.asList("click only", "imp only", "request only", "success only"), tracks);
        assertEquals(Arrays.asList("request ev 0 2 2.5", "once", "loaded ev 0 2 2.5", "shown ev 0 2 2.5", "clicked ev 0 2 2.5"), infos);
    }

    /** The loaded adapter's LifecycleListener hears the activity's lifecycle and the back key. */
    @Test
    public void lifecycleReachesTheAdapter() throws Exception {
        load();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // setup has already resumed this activity, and the back key goes through WeSdk; the
        // adapter is expected to hear resume and then back, after loaded.
        WeSdk.getDefault().onBackPressed(activity);
        assertEquals(Arrays.asList("only loaded", "only resume", "only back"), TestInterstitial.events);
    }

    /** destroyAd destroys the ad's adapters and drops it from the cache. */
    @Test
    public void destroyAdReleasesTheAd() throws Exception {
        load();
        InterstitialAd ad = WeAdLoader.getInterstitial(waterfall.app, "ev");
        WeAdLoader.destroyAd("ev");
        // The destroy may be recorded after destroyAd returns, so the test polls for up to 2000
        // ms.
        assertTrue(settle(() -> TestInterstitial.events.contains("only destroy"), 2000));
        assertFalse(WeAdLoader.isInterstitialReady("ev"));
        // A new getInterstitial call must return a different object, so the destroyed ad is no
        // longer cached.
        assertNotSame(ad, WeAdLoader.getInterstitial(waterfall.app, "ev"));
    }
}
