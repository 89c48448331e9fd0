package com.we.sdk.exchange;

import static com.we.sdk.TestHelper.exampleConfig;
import static com.we.sdk.TestHelper.find;
import static com.we.sdk.TestHelper.finishPageLoad;
import static com.we.sdk.TestHelper.nativeLayout;
import static com.we.sdk.TestHelper.playVideoAndClose;
import static com.we.sdk.TestHelper.poll;
import static com.we.sdk.TestHelper.showSlot;
import static com.we.sdk.TestHelper.startedActivity;
import static com.we.sdk.TestHelper.unit;
import static com.we.sdk.TestHelper.find;
import static com.we.sdk.TestHelper.finishPageLoad;
import static com.we.sdk.TestHelper.poll;
import static com.we.sdk.TestHelper.showSlot;
import static com.we.sdk.TestHelper.startedActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.we.sdk.TestHelper;
import com.we.sdk.core.api.WeAdLoader;
import com.we.sdk.core.api.WeSdk;
import com.we.sdk.core.api.WeSdkConfiguration;
import com.we.sdk.core.api.ad.nativead.layout.NativeAdLayout;
import com.we.sdk.core.api.listener.AdError;
import com.we.sdk.core.internal.creative.interstitial.InterstitialActivity;
import com.we.sdk.core.internal.creative.interstitial.InterstitialCache;
import com.we.sdk.core.internal.creative.vast.VastActivity;
import com.we.sdk.mediation.helper.DspHelper;
import com.we.sdk.standin.StandInAdServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The exchange's ads (DSPMOB line items of the example config) through WeAdLoader against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DspAdsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final TestHelper.Events events = new TestHelper.Events();
    private StandInAdServer server;
    private JsonObject config;

    private void start(JsonObject adConfig) throws Exception {
        server = StandInAdServer.start(adConfig.toString());
        config = JsonParser.parseString(adConfig.toString().replace("{{host}}", server.baseUrl())).getAsJsonObject();
        WeSdk.getDefault().initialize(app, new WeSdkConfiguration.Builder(app).appId("example-app").build());
    }

    @After
    public void tearDown() {
        if (server != null) {
            WeSdk.getDefault().release();
            server.stop();
        }
    }

    @Test
    public void bannerShowsTheExchangesHtml() throws Exception {
        start(exampleConfig());
        FrameLayout slot = showSlot();
        WeAdLoader.loadBanner(slot.getContext(), "example-dsp-banner", events);
        WebView view = poll("the banner's web view", () -> find(WeAdLoader.getBanner(slot.getContext(), "example-dsp-banner"), WebView.class, 8));
        StandInAdServer.Recorded request = server.awaitRequest("/dsp/ad", 5000);
        assertEquals("example-app banner 320 50 1.0", request.param("tag_id") + " " + request.param("format") + " "
                + request.param("w") + " " + request.param("h") + " " + request.param("bid_floor"));
        finishPageLoad(view);
        events.await("loaded");
        WeAdLoader.showBanner("example-dsp-banner", slot);
        events.await("shown");
        assertEquals(exchangeAd("dsp-banner").get("html").getAsString(), shadowOf(view).getLastLoadDataWithBaseURL().data);
        assertNotNull(server.awaitRequest("/track/dsp-imp?ad=dsp-banner", 5000));
    }

    @Test
    public void interstitialShowsAndCloses() throws Exception {
        start(exampleConfig());
        WeAdLoader.loadInterstitial(app, "example-dsp-interstitial", events);
        String html = exchangeAd("dsp-interstitial").get("html").getAsString();
        finishPageLoad(poll("the interstitial's web view", () -> InterstitialCache.getInstance().get(html)));
        events.await("loaded");
        WeAdLoader.showInterstitial("example-dsp-interstitial");
        ActivityController<?> shown = startedActivity(InterstitialActivity.class);
        events.await("shown");
        assertNotNull(server.awaitRequest("/track/dsp-imp?ad=dsp-interstitial", 5000));
        shown.pause().stop().destroy();
        events.await("closed");
    }

    @Test
    public void nativeAdFillsItsTemplateAndReportsImpressionAndClick() throws Exception {
        start(exampleConfig());
        FrameLayout slot = showSlot();
        TextView title = new TextView(app);
        TextView cta = new TextView(app);
        NativeAdLayout layout = nativeLayout(title, cta);
        WeAdLoader.loadNativeAd(slot.getContext(), "example-dsp-native", layout, events);
        events.await("loaded");
        WeAdLoader.showNativeAd("example-dsp-native", slot);
        events.await("shown");
        JsonObject ad = exchangeAd("dsp-native").getAsJsonObject("native");
        assertEquals(ad.get("title").getAsString(), title.getText().toString());
        assertEquals(ad.get("cta").getAsString(), cta.getText().toString());
        assertNotNull(server.awaitRequest("/track/dsp-imp?ad=dsp-native", 5000));

        // the click opens the exchange's click URL outside the app, through UrlHandler
        cta.performClick();
        events.await("clicked");
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertTrue(opened.getDataString(), opened.getDataString().startsWith(server.baseUrl() + "/track/dsp-click?ad=dsp-native"));
    }

    @Test
    public void rewardedVideoPlaysAndReportsStartedAndCompleted() throws Exception {
        start(exampleConfig());
        WeAdLoader.loadRewardedVideo(app, "example-dsp-rewarded-video", events);
        events.await("loaded");
        WeAdLoader.showRewardedVideo("example-dsp-rewarded-video");
        ActivityController<?> player = startedActivity(VastActivity.class);
        playVideoAndClose(player);
        events.await("closed");
        // the exchange gives no reward
        assertEquals(Arrays.asList("loaded", "shown", "started", "completed", "closed"), events.list);
        assertNotNull(server.awaitRequest("/track/dsp-imp?ad=dsp-rewarded-video", 5000));
    }

    /** A bid floor above every price the exchange has gives no fill, and the waterfall moves on to the next line item. */
    @Test
    public void bidFloorAboveEveryPriceGivesNoFillAndTheNextLineItemLoads() throws Exception {
        JsonObject adConfig = exampleConfig();
        JsonArray items = unit(adConfig, "example-dsp-banner").getAsJsonArray("line_items");
        JsonObject high = items.get(0).getAsJsonObject().deepCopy();
        high.addProperty("med_id", "dsp-banner-high-floor");
        high.addProperty("ecpm", "1000");
        high.addProperty("priority", 0);
        items.add(high);
        start(adConfig);
        FrameLayout slot = showSlot();
        WeAdLoader.loadBanner(slot.getContext(), "example-dsp-banner", events);
        WebView view = poll("the banner's web view", () -> find(WeAdLoader.getBanner(slot.getContext(), "example-dsp-banner"), WebView.class, 8));
        finishPageLoad(view);
        events.await("loaded");
        List<String> floors = new ArrayList<>();
        for (StandInAdServer.Recorded r : server.received()) {
            if (r.path.equals("/dsp/ad")) floors.add(r.param("bid_floor"));
        }
        assertEquals(Arrays.asList("1000.0", "1.0"), floors);
        assertEquals(1.0f, WeAdLoader.getBannerReadyLineItem("example-dsp-banner").getEcpm(), 0);
    }

    /** Each exchange error code reaches the app as its AdError. */
    @Test
    public void exchangeErrorCodesMapToTheirAdError() {
        int[][] codes = {{0, AdError.ERROR_CODE_INTERNAL_ERROR}, {1, AdError.ERROR_CODE_INVALID_REQUEST},
                {2, AdError.ERROR_CODE_NETWORK_ERROR}, {3, AdError.ERROR_CODE_NO_FILL}, {4, AdError.ERROR_CODE_TIMEOUT},
                {9, AdError.ERROR_CODE_INTERNAL_ERROR}};
        for (int[] code : codes) {
            assertEquals(code[1], DspHelper.getAdError(new ExchangeAdError(code[0], "m")).getCode());
        }
    }


    /** The exchange ad of the served config with this id. */
    private JsonObject exchangeAd(String id) {
        for (JsonElement ad : config.getAsJsonArray("exchange_ads")) {
            if (id.equals(ad.getAsJsonObject().get("id").getAsString())) return ad.getAsJsonObject();
        }
        throw new AssertionError("no exchange ad " + id);
    }
}
