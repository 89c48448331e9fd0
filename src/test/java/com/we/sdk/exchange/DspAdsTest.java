package com.we.sdk.exchange;

import static com.we.sdk.TestHelper.find;
import static com.we.sdk.TestHelper.finishPageLoad;
import static com.we.sdk.TestHelper.poll;
import static com.we.sdk.TestHelper.showSlot;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.we.sdk.ExampleAds;
import com.we.sdk.core.api.WeAdLoader;
import com.we.sdk.core.api.listener.AdError;
import com.we.sdk.mediation.helper.DspHelper;
import com.we.sdk.standin.StandInAdServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The exchange's ads (DSPMOB line items of the example config) through WeAdLoader against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DspAdsTest extends ExampleAds {
    @Test
    public void bannerShowsTheExchangesHtml() throws Exception {
        start(exampleConfig());
        FrameLayout slot = showSlot();
        WeAdLoader.loadBanner(slot.getContext(), "example-dsp-banner", events);
        // The banner's WebView cannot be looked up right after loadBanner, so poll repeats the
        // lookup until it exists.
        WebView view = poll("the banner's web view", () -> find(WeAdLoader.getBanner(slot.getContext(), "example-dsp-banner"), WebView.class, 8));
        StandInAdServer.Recorded request = server.awaitRequest("/dsp/ad", 5000);
        // All five request parameters are joined with spaces so one assertion checks them. Here
        // bid_floor is 1.0, which the last test shows is the line item's eCPM written as a float.
        assertEquals("example-app banner 320 50 1.0", request.param("tag_id") + " " + request.param("format") + " "
                + request.param("w") + " " + request.param("h") + " " + request.param("bid_floor"));
        // "loaded" is awaited only after the page load is finished in the web view.
        finishPageLoad(view);
        events.await("loaded");
        WeAdLoader.showBanner("example-dsp-banner", slot);
        events.await("shown");
        // The exchange ad's html must be exactly the data the web view was given.
        assertEquals(exchangeAd("dsp-banner").get("html").getAsString(), shadowOf(view).getLastLoadDataWithBaseURL().data);
        assertNotNull(server.awaitRequest("/track/dsp-imp?ad=dsp-banner", 5000));
    }

    @Test
    public void interstitialShowsAndCloses() throws Exception {
        start(exampleConfig());
        String html = exchangeAd("dsp-interstitial").get("html").getAsString();
        ActivityController<?> shown = showHtmlInterstitial("example-dsp-interstitial", html);
        assertNotNull(server.awaitRequest("/track/dsp-imp?ad=dsp-interstitial", 5000));
        // Closing comes from tearing the activity down through pause, stop and destroy.
        shown.pause().stop().destroy();
        events.await("closed");
    }

    @Test
    public void nativeAdFillsItsTemplateAndReportsImpressionAndClick() throws Exception {
        start(exampleConfig());
        TextView title = new TextView(app);
        TextView cta = new TextView(app);
        showNative("example-dsp-native", title, cta);
        JsonObject ad = exchangeAd("dsp-native").getAsJsonObject("native");
        assertEquals(ad.get("title").getAsString(), title.getText().toString());
        assertEquals(ad.get("cta").getAsString(), cta.getText().toString());
        assertNotNull(server.awaitRequest("/track/dsp-imp?ad=dsp-native", 5000));

        // the click opens the exchange's click URL outside the app, through UrlHandler
        Intent opened = clickOpensPage(cta);
        // The data string is the failure message, so a mismatch shows the real URL. startsWith
        // lets the click URL carry more after its ad parameter.
        assertTrue(opened.getDataString(), opened.getDataString().startsWith(server.baseUrl() + "/track/dsp-click?ad=dsp-native"));
    }

    @Test
    public void rewardedVideoPlaysAndReportsStartedAndCompleted() throws Exception {
        start(exampleConfig());
        playRewardedVideo("example-dsp-rewarded-video");
        // the exchange gives no reward
        assertEquals(Arrays.asList("loaded", "shown", "started", "completed", "closed"), events.list);
        assertNotNull(server.awaitRequest("/track/dsp-imp?ad=dsp-rewarded-video", 5000));
    }

    /** A bid floor above every price the exchange has gives no fill, and the waterfall moves on to the next line item. */
    @Test
    public void bidFloorAboveEveryPriceGivesNoFillAndTheNextLineItemLoads() throws Exception {
        JsonObject adConfig = exampleConfig();
        JsonArray items = unit(adConfig, "example-dsp-banner").getAsJsonArray("line_items");
        // deepCopy keeps the edits below from changing the original line item, which has to stay
        // in the list.
        JsonObject high = items.get(0).getAsJsonObject().deepCopy();
        high.addProperty("med_id", "dsp-banner-high-floor");
        high.addProperty("ecpm", "1000");
        // Priority 0 puts the copy first: the recorded floors show its request went out before the
        // original's.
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
        // The 1000.0 request brings no fill, so the original item is requested next with floor
        // 1.0.
        assertEquals(Arrays.asList("1000.0", "1.0"), floors);
        // The ready item is the one with eCPM 1.0, compared with zero tolerance.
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
        // Searches the served config's exchange_ads by "id". If none matches, it throws
        // AssertionError naming the id, which fails the test.
        for (JsonElement ad : config.getAsJsonArray("exchange_ads")) {
            if (id.equals(ad.getAsJsonObject().get("id").getAsString())) return ad.getAsJsonObject();
        }
        throw new AssertionError("no exchange ad " + id);
    }
}
