package com.we.sdk.mediation;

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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.we.sdk.R;
import com.we.sdk.TestHelper;
import com.we.sdk.core.api.WeAdLoader;
import com.we.sdk.core.api.WeSdk;
import com.we.sdk.core.api.WeSdkConfiguration;
import com.we.sdk.core.api.ad.BannerAdView;
import com.we.sdk.core.api.ad.nativead.layout.NativeAdLayout;
import com.we.sdk.core.internal.creative.interstitial.InterstitialActivity;
import com.we.sdk.core.internal.creative.interstitial.InterstitialCache;
import com.we.sdk.core.internal.creative.vast.VastActivity;
import com.we.sdk.core.internal.creative.web.WebAdView;
import com.we.sdk.standin.StandInAdServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.Arrays;

/** The creative ads of the example config, loaded and shown through WeAdLoader against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CreativeAdsTest {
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
        WeSdk.getDefault().release();
        server.stop();
    }

    @Test
    public void htmlBannerLoadsAndReportsItsImpression() throws Exception {
        start(exampleConfig());
        FrameLayout slot = showSlot();
        WeAdLoader.loadBanner(slot.getContext(), "example-banner", events);
        BannerAdView banner = WeAdLoader.getBanner(slot.getContext(), "example-banner");
        WebAdView view = poll("the banner's web view", () -> find(banner, WebAdView.class, 8));
        finishPageLoad(view);
        events.await("loaded");
        WeAdLoader.showBanner("example-banner", slot);
        events.await("shown");
        assertNotNull(server.awaitRequest("/track/creative-imp?unit=example-banner", 5000));

        // a tap that navigates is a click: the landing page opens outside the app, through UrlHandler
        String landing = server.baseUrl() + "/files/landing.html";
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, landing));
        events.await("clicked");
        assertEquals(landing, shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void emptyHtmlFailsTheLoad() throws Exception {
        JsonObject adConfig = exampleConfig();
        param(adConfig, "example-banner").addProperty("html", "");
        start(adConfig);
        WeAdLoader.loadBanner(app, "example-banner", events);
        events.await("failed");
        assertFalse(events.list.contains("loaded"));
    }

    @Test
    public void htmlInterstitialShowsItsActivityAndReportsShownAndClosed() throws Exception {
        start(exampleConfig());
        WeAdLoader.loadInterstitial(app, "example-interstitial", events);
        String html = param(config, "example-interstitial").get("html").getAsString();
        finishPageLoad(poll("the interstitial's web view", () -> InterstitialCache.getInstance().get(html)));
        events.await("loaded");
        WeAdLoader.showInterstitial("example-interstitial");
        ActivityController<?> shown = startedActivity(InterstitialActivity.class);
        events.await("shown");
        assertNotNull(server.awaitRequest("/track/creative-imp?unit=example-interstitial", 5000));
        shown.pause().stop().destroy();
        events.await("closed");
    }

    @Test
    public void vastInterstitialPlaysItsVideoAndReportsShownAndClosed() throws Exception {
        start(exampleConfig());
        WeAdLoader.loadInterstitial(app, "example-video-interstitial", events);
        events.await("loaded");
        WeAdLoader.showInterstitial("example-video-interstitial");
        ActivityController<?> player = startedActivity(VastActivity.class);
        events.await("shown");
        VideoView video = player.get().findViewById(R.id.videoView);
        assertTrue(new File(shadowOf(video).getVideoPath()).length() > 0);
        assertNotNull(server.awaitRequest("/track/vast-imp?unit=example-video-interstitial", 5000));
        assertNotNull(server.awaitRequest("/track/creative-imp?unit=example-video-interstitial", 5000));

        // a touch on the video opens the click-through page and fires the click tracking
        video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        events.await("clicked");
        assertEquals(server.baseUrl() + "/files/landing.html", shadowOf(app).getNextStartedActivity().getDataString());
        assertNotNull(server.awaitRequest("/track/vast-click?unit=example-video-interstitial", 5000));
        player.pause().stop().destroy();
        events.await("closed");
    }

    @Test
    public void rewardedVideoPlaysToCompletionAndRewards() throws Exception {
        start(exampleConfig());
        WeAdLoader.loadRewardedVideo(app, "example-rewarded-video", events);
        events.await("loaded");
        WeAdLoader.showRewardedVideo("example-rewarded-video");
        ActivityController<?> player = startedActivity(VastActivity.class);
        playVideoAndClose(player);
        events.await("closed");
        assertEquals(Arrays.asList("loaded", "shown", "started", "completed", "rewarded", "closed"), events.list);
    }

    @Test
    public void nativeAdFillsItsTemplateAndReportsImpressionAndClick() throws Exception {
        start(exampleConfig());
        FrameLayout slot = showSlot();
        TextView title = new TextView(app);
        TextView cta = new TextView(app);
        NativeAdLayout layout = nativeLayout(title, cta);
        WeAdLoader.loadNativeAd(slot.getContext(), "example-native", layout, events);
        events.await("loaded");
        WeAdLoader.showNativeAd("example-native", slot);
        events.await("shown");
        assertEquals("Stand-in title", title.getText().toString());
        assertEquals("Install", cta.getText().toString());
        assertNotNull(server.awaitRequest("/track/creative-imp?unit=example-native", 5000));

        // the click opens the click_track URL outside the app, through UrlHandler
        cta.performClick();
        events.await("clicked");
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(param(config, "example-native").getAsJsonObject("native").get("click_track").getAsString(), opened.getDataString());
    }

    /** The network params of the unit's first line item. */
    private static JsonObject param(JsonObject adConfig, String adId) {
        return unit(adConfig, adId).getAsJsonArray("line_items").get(0).getAsJsonObject()
                .getAsJsonObject("network").getAsJsonObject("param");
    }
}
