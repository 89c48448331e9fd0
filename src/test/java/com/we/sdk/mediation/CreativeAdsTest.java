package com.we.sdk.mediation;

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

import android.content.Intent;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.JsonObject;
import com.we.sdk.ExampleAds;
import com.we.sdk.R;
import com.we.sdk.core.api.WeAdLoader;
import com.we.sdk.core.api.ad.BannerAdView;
import com.we.sdk.core.internal.creative.vast.VastActivity;
import com.we.sdk.core.internal.creative.web.WebAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.Arrays;

/** The creative ads of the example config, loaded and shown through WeAdLoader against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CreativeAdsTest extends ExampleAds {
    @Test
    public void htmlBannerLoadsAndReportsItsImpression() throws Exception {
        start(exampleConfig());
        FrameLayout slot = showSlot();
        WeAdLoader.loadBanner(slot.getContext(), "example-banner", events);
        // The banner is fetched once and reused, so the poll searches that same view for its
        // WebAdView.
        BannerAdView banner = WeAdLoader.getBanner(slot.getContext(), "example-banner");
        WebAdView view = poll("the banner's web view", () -> find(banner, WebAdView.class, 8));
        finishPageLoad(view);
        events.await("loaded");
        WeAdLoader.showBanner("example-banner", slot);
        events.await("shown");
        assertNotNull(server.awaitRequest("/track/creative-imp?unit=example-banner", 5000));

        // a tap that navigates is a click: the landing page opens outside the app, through UrlHandler
        String landing = server.baseUrl() + "/files/landing.html";
        // The ACTION_UP touch comes first so the navigation that follows counts as a tap.
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        // A true return means the web view does not load the landing page itself.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, landing));
        events.await("clicked");
        // The landing URL goes out as the data of the next started activity.
        assertEquals(landing, shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void emptyHtmlFailsTheLoad() throws Exception {
        JsonObject adConfig = exampleConfig();
        param(adConfig, "example-banner").addProperty("html", "");
        start(adConfig);
        // The application is enough as context here, because the ad never gets as far as being
        // shown.
        WeAdLoader.loadBanner(app, "example-banner", events);
        events.await("failed");
        // The load must fail without ever having reported "loaded".
        assertFalse(events.list.contains("loaded"));
    }

    @Test
    public void htmlInterstitialShowsItsActivityAndReportsShownAndClosed() throws Exception {
        start(exampleConfig());
        // The html comes from the same config the server serves, so the helper can compare what is
        // shown with it.
        String html = param(config, "example-interstitial").get("html").getAsString();
        ActivityController<?> shown = showHtmlInterstitial("example-interstitial", html);
        assertNotNull(server.awaitRequest("/track/creative-imp?unit=example-interstitial", 5000));
        shown.pause().stop().destroy();
        events.await("closed");

        // the unit loads and shows again, in a new adapter, once the shown one is closed
        events.list.clear();
        // There is no new start() here: the same SDK and server serve the second round.
        showHtmlInterstitial("example-interstitial", html);
    }

    @Test
    public void vastInterstitialPlaysItsVideoAndReportsShownAndClosed() throws Exception {
        start(exampleConfig());
        WeAdLoader.loadInterstitial(app, "example-video-interstitial", events);
        events.await("loaded");
        WeAdLoader.showInterstitial("example-video-interstitial");
        // startedActivity gives the controller of the VastActivity that showInterstitial started.
        ActivityController<?> player = startedActivity(VastActivity.class);
        events.await("shown");
        VideoView video = player.get().findViewById(R.id.videoView);
        // The video plays from a non-empty local file, not from a URL.
        assertTrue(new File(shadowOf(video).getVideoPath()).length() > 0);
        assertNotNull(server.awaitRequest("/track/vast-imp?unit=example-video-interstitial", 5000));
        // One showing is recorded twice, once by the VAST tracker and once by the creative
        // tracker.
        assertNotNull(server.awaitRequest("/track/creative-imp?unit=example-video-interstitial", 5000));

        // a touch on the video opens the click-through page and fires the click tracking
        video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        events.await("clicked");
        assertEquals(server.baseUrl() + "/files/landing.html", shadowOf(app).getNextStartedActivity().getDataString());
        assertNotNull(server.awaitRequest("/track/vast-click?unit=example-video-interstitial", 5000));
        // Destroying the player activity is what produces "closed".
        player.pause().stop().destroy();
        events.await("closed");
    }

    @Test
    public void rewardedVideoPlaysToCompletionAndRewards() throws Exception {
        start(exampleConfig());
        playRewardedVideo("example-rewarded-video");
        // Unlike the exchange's rewarded video, this one reports "rewarded" between "completed"
        // and "closed".
        assertEquals(Arrays.asList("loaded", "shown", "started", "completed", "rewarded", "closed"), events.list);
    }

    @Test
    public void nativeAdFillsItsTemplateAndReportsImpressionAndClick() throws Exception {
        start(exampleConfig());
        TextView title = new TextView(app);
        TextView cta = new TextView(app);
        showNative("example-native", title, cta);
        // These texts are the example config's native title and cta.
        assertEquals("Stand-in title", title.getText().toString());
        assertEquals("Install", cta.getText().toString());
        assertNotNull(server.awaitRequest("/track/creative-imp?unit=example-native", 5000));

        // the click opens the click_track URL outside the app, through UrlHandler
        Intent opened = clickOpensPage(cta);
        // The opened page must be exactly the click_track URL from the native params.
        assertEquals(param(config, "example-native").getAsJsonObject("native").get("click_track").getAsString(), opened.getDataString());
    }

    @Test
    public void nativeAdWhoseRatingIsNoNumberStillShows() throws Exception {
        JsonObject adConfig = exampleConfig();
        // A rating of "n/a" cannot be parsed as a number, but the test expects the ad to show
        // anyway.
        param(adConfig, "example-native").getAsJsonObject("native").addProperty("rating", "n/a");
        start(adConfig);
        TextView title = new TextView(app);
        showNative("example-native", title, new TextView(app));
        assertEquals("Stand-in title", title.getText().toString());
    }

    /** The network params of the unit's first line item. */
    private static JsonObject param(JsonObject adConfig, String adId) {
        // Reads network.param of the unit's first line item and returns the live object, so a
        // caller's edits change adConfig.
        return unit(adConfig, adId).getAsJsonArray("line_items").get(0).getAsJsonObject()
                .getAsJsonObject("network").getAsJsonObject("param");
    }
}
