package com.we.sdk.core.internal.loader;

import static com.we.sdk.TestHelper.settle;
import static com.we.sdk.core.internal.loader.StandInWaterfall.CREATIVE;
import static com.we.sdk.core.internal.loader.StandInWaterfall.TEST;
import static com.we.sdk.core.internal.loader.StandInWaterfall.item;
import static com.we.sdk.core.internal.loader.StandInWaterfall.unit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.we.sdk.core.api.WeAdLoader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The waterfall's rules, through WeAdLoader, the stand-in's config and the adapters it names. */
@RunWith(RobolectricTestRunner.class)
public class MediationTest {
    private static final String FAIL = "{\"vast\":\"not vast\"}";
    private static final String NOW = "{\"delay\":0}";
    private static final String NEVER = "{\"delay\":-1}";

    private StandInWaterfall waterfall;
    private final StandInWaterfall.Listener listener = new StandInWaterfall.Listener();

    @After
    public void tearDown() {
        waterfall.stop();
    }

    private void load(String id) throws InterruptedException {
        WeAdLoader.loadInterstitial(waterfall.app, id, listener);
        assertTrue(settle(() -> !listener.list.isEmpty(), 10000));
    }

    /** Items go by priority, then eCPM; after a failure the next one is requested, and the first that loads is served. */
    @Test
    public void waterfallGoesByPriorityAndEcpmPastAFailure() throws Exception {
        waterfall = new StandInWaterfall(unit("w", 1, 1, 100, 1800,
                item("third", TEST, 2, 1, NOW), item("failing", CREATIVE, 1, 1, FAIL), item("second", TEST, 2, 5, NOW)));
        load("w");
        assertEquals(Arrays.asList("loaded"), listener.list);
        assertEquals("second", WeAdLoader.getInterstitialReadyLineItem("w").getName());
        List<String> tracks = waterfall.tracks();
        Collections.sort(tracks);
        assertEquals(Arrays.asList("request failing", "request second", "success second"), tracks);
    }

    /** An item that does not answer within request_timeout gives way to the next, in sequential mode (setHE) too. */
    @Test
    public void timedOutItemGivesWayToTheNext() throws Exception {
        String silent = item("silent", TEST, 1, 1, NEVER);
        String next = item("next", TEST, 2, 1, NOW);
        waterfall = new StandInWaterfall(unit("t", 1, 1, 1, 1800, silent, next), unit("ts", 1, 1, 1, 1800, silent, next));
        load("t");
        assertEquals("next", WeAdLoader.getInterstitialReadyLineItem("t").getName());
        assertEquals(Arrays.asList("next loaded"), TestInterstitial.events);
        // Once shown, loaded again while the silent item still loads: it stays timed out.
        WeAdLoader.showInterstitial("t");
        assertTrue(settle(() -> listener.list.contains("closed"), 5000));
        listener.list.clear();
        load("t");
        assertEquals("next", WeAdLoader.getInterstitialReadyLineItem("t").getName());

        listener.list.clear();
        WeAdLoader.getInterstitial(waterfall.app, "ts").setHE();
        load("ts");
        assertEquals("next", WeAdLoader.getInterstitialReadyLineItem("ts").getName());
    }

    /** ECPM priority waits for a loading item of higher eCPM; sequential mode (setHE) and TIME priority do not. */
    @Test
    public void ecpmPriorityWaitsForHigherEcpmButSequentialModeDoesNot() throws Exception {
        String low = item("low", TEST, 1, 1, NOW);
        String high = item("high", TEST, 2, 5, "{\"delay\":500}");
        waterfall = new StandInWaterfall(unit("e", 2, 2, 15, 1800, low, high), unit("s", 2, 2, 15, 1800, low, high));
        load("e");
        assertEquals(Arrays.asList("low loaded", "high loaded"), listener.eventsAtLoad);

        listener.list.clear();
        TestInterstitial.events.clear();
        WeAdLoader.getInterstitial(waterfall.app, "s").setHE();
        load("s");
        assertEquals(Arrays.asList("low loaded"), listener.eventsAtLoad);
    }

    /** setCL keeps a pool of ready ads, past an item that times out: after one is shown, another is still ready. */
    @Test
    public void poolKeepsSeveralAdsReady() throws Exception {
        waterfall = new StandInWaterfall(unit("p", 1, 1, 1, 1800,
                item("silent", TEST, 1, 1, NEVER), item("a", TEST, 2, 1, NOW), item("b", TEST, 3, 1, NOW)));
        WeAdLoader.loadInterstitialCL(waterfall.app, "p", 2, listener);
        assertTrue(settle(() -> listener.list.size() == 2, 10000));
        WeAdLoader.showInterstitial("p");
        assertTrue(settle(() -> listener.list.contains("closed"), 5000));
        assertTrue(WeAdLoader.isInterstitialReady("p"));
        assertEquals("b", WeAdLoader.getInterstitialReadyLineItem("p").getName());
    }

    /** A ready ad is no longer ready after cache_timeout. */
    @Test
    public void readyAdExpiresAfterCacheTimeout() throws Exception {
        waterfall = new StandInWaterfall(unit("x", 1, 1, 15, 1, item("a", TEST, 1, 1, NOW)));
        load("x");
        assertTrue(WeAdLoader.isInterstitialReady("x"));
        assertTrue(settle(() -> !WeAdLoader.isInterstitialReady("x"), 3000));
    }
}
