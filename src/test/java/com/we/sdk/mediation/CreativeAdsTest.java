package com.we.sdk.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.we.sdk.R;
import com.we.sdk.core.api.WeAdLoader;
import com.we.sdk.core.api.WeSdk;
import com.we.sdk.core.api.WeSdkConfiguration;
import com.we.sdk.core.api.ad.BannerAdView;
import com.we.sdk.core.api.ad.RewardedVideoAd;
import com.we.sdk.core.api.ad.StandInNetworks;
import com.we.sdk.core.api.ad.nativead.layout.NativeAdLayout;
import com.we.sdk.core.api.listener.AdError;
import com.we.sdk.core.api.listener.SimpleRewardedVideoAdListener;
import com.we.sdk.core.internal.creative.interstitial.InterstitialActivity;
import com.we.sdk.core.internal.creative.interstitial.InterstitialCache;
import com.we.sdk.core.internal.creative.vast.VastActivity;
import com.we.sdk.core.internal.creative.web.WebAdView;
import com.we.sdk.standin.StandInAdServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** The creative ads of the example config, loaded and shown through WeAdLoader against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CreativeAdsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Events events = new Events();
    private StandInAdServer server;
    private JsonObject config;

    private void start(JsonObject adConfig) throws Exception {
        server = StandInAdServer.start(adConfig.toString());
        config = JsonParser.parseString(adConfig.toString().replace("{{host}}", server.baseUrl())).getAsJsonObject();
        WeSdk.getDefault().initialize(app, new WeSdkConfiguration.Builder(app).appId("example-app").build());
    }

    private static JsonObject exampleConfig() throws Exception {
        return JsonParser.parseString(StandInAdServer.resource("/example-config.json")).getAsJsonObject();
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
        WebAdView view = poll(() -> find(banner, WebAdView.class, 8));
        finishPageLoad(view);
        await("loaded");
        WeAdLoader.showBanner("example-banner", slot);
        await("shown");
        assertNotNull(server.awaitRequest("/track/creative-imp?unit=example-banner", 5000));

        // a tap that navigates is a click: the landing page opens outside the app, through UrlHandler
        String landing = server.baseUrl() + "/files/landing.html";
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, landing));
        await("clicked");
        assertEquals(landing, shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void emptyHtmlFailsTheLoad() throws Exception {
        JsonObject adConfig = exampleConfig();
        param(adConfig, "example-banner").addProperty("html", "");
        start(adConfig);
        WeAdLoader.loadBanner(app, "example-banner", events);
        await("failed");
        assertFalse(events.list.contains("loaded"));
    }

    @Test
    public void htmlInterstitialShowsItsActivityAndReportsShownAndClosed() throws Exception {
        start(exampleConfig());
        WeAdLoader.loadInterstitial(app, "example-interstitial", events);
        String html = param(config, "example-interstitial").get("html").getAsString();
        finishPageLoad(poll(() -> InterstitialCache.getInstance().get(html)));
        await("loaded");
        WeAdLoader.showInterstitial("example-interstitial");
        ActivityController<?> shown = startedActivity(InterstitialActivity.class);
        await("shown");
        assertNotNull(server.awaitRequest("/track/creative-imp?unit=example-interstitial", 5000));
        shown.pause().stop().destroy();
        await("closed");
    }

    @Test
    public void vastInterstitialPlaysItsVideoAndReportsShownAndClosed() throws Exception {
        start(exampleConfig());
        WeAdLoader.loadInterstitial(app, "example-video-interstitial", events);
        await("loaded");
        WeAdLoader.showInterstitial("example-video-interstitial");
        ActivityController<?> player = startedActivity(VastActivity.class);
        await("shown");
        VideoView video = player.get().findViewById(R.id.videoView);
        assertTrue(new File(shadowOf(video).getVideoPath()).length() > 0);
        assertNotNull(server.awaitRequest("/track/vast-imp?unit=example-video-interstitial", 5000));
        assertNotNull(server.awaitRequest("/track/creative-imp?unit=example-video-interstitial", 5000));

        // a touch on the video opens the click-through page and fires the click tracking
        video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        await("clicked");
        assertEquals(server.baseUrl() + "/files/landing.html", shadowOf(app).getNextStartedActivity().getDataString());
        assertNotNull(server.awaitRequest("/track/vast-click?unit=example-video-interstitial", 5000));
        player.pause().stop().destroy();
        await("closed");
    }

    @Test
    public void rewardedVideoPlaysToCompletionAndRewards() throws Exception {
        start(exampleConfig());
        WeAdLoader.loadRewardedVideo(app, "example-rewarded-video", events);
        await("loaded");
        WeAdLoader.showRewardedVideo("example-rewarded-video");
        ActivityController<?> player = startedActivity(VastActivity.class);
        VideoView video = player.get().findViewById(R.id.videoView);
        MediaPlayer mediaPlayer = new MediaPlayer();
        shadowOf(video).getOnPreparedListener().onPrepared(mediaPlayer);
        shadowOf(video).getOnCompletionListener().onCompletion(mediaPlayer);
        player.get().findViewById(R.id.imageview_close).performClick();
        player.pause().stop().destroy();
        await("closed");
        assertEquals(Arrays.asList("loaded", "shown", "started", "completed", "rewarded", "closed"), events.list);
    }

    @Test
    public void nativeAdFillsItsTemplateAndReportsImpressionAndClick() throws Exception {
        start(exampleConfig());
        FrameLayout slot = showSlot();
        LinearLayout root = new LinearLayout(app);
        TextView title = new TextView(app);
        TextView cta = new TextView(app);
        title.setId(View.generateViewId());
        cta.setId(View.generateViewId());
        root.addView(title);
        root.addView(cta);
        NativeAdLayout layout = new NativeAdLayout.Builder().setLayout(root)
                .setTitleId(title.getId()).setCallToActionId(cta.getId()).build();
        WeAdLoader.loadNativeAd(slot.getContext(), "example-native", layout, events);
        await("loaded");
        WeAdLoader.showNativeAd("example-native", slot);
        await("shown");
        assertEquals("Stand-in title", title.getText().toString());
        assertEquals("Install", cta.getText().toString());
        assertNotNull(server.awaitRequest("/track/creative-imp?unit=example-native", 5000));

        // the click opens the click_track URL outside the app, through UrlHandler
        cta.performClick();
        await("clicked");
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(param(config, "example-native").getAsJsonObject("native").get("click_track").getAsString(), opened.getDataString());
    }

    /** The network params of the unit's first line item. */
    private static JsonObject param(JsonObject adConfig, String adId) {
        for (JsonElement unit : adConfig.getAsJsonArray("ad_config")) {
            if (adId.equals(unit.getAsJsonObject().getAsJsonObject("ad_property").get("ad_id").getAsString())) {
                return unit.getAsJsonObject().getAsJsonArray("line_items").get(0).getAsJsonObject()
                        .getAsJsonObject("network").getAsJsonObject("param");
            }
        }
        throw new AssertionError("no unit " + adId);
    }

    /** A slot in a visible activity, as a game gives it to the SDK. */
    private FrameLayout showSlot() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout slot = new FrameLayout(activity);
        activity.setContentView(slot);
        StandInNetworks.showWindow(activity);
        return slot;
    }

    /** Plays the browser engine's part: the page has loaded. */
    private static void finishPageLoad(WebView view) {
        assertNotNull("the ad's web view", view);
        shadowOf(view).getWebViewClient().onPageFinished(view, "about:blank");
    }

    /** The activity the ad started, created and shown as the system would. */
    private <A extends Activity> ActivityController<A> startedActivity(Class<A> type) {
        idle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** The first object of the type reachable from root through the SDK's own objects' fields. */
    private static <T> T find(Object root, Class<T> type, int depth) throws IllegalAccessException {
        if (type.isInstance(root)) return type.cast(root);
        if (root == null || depth == 0) return null;
        if (root instanceof Map) {
            root = ((Map<?, ?>) root).values();
        }
        if (root instanceof Collection) {
            for (Object item : (Collection<?>) root) {
                T found = find(item, type, depth - 1);
                if (found != null) return found;
            }
            return null;
        }
        for (Class<?> c = root.getClass(); c != null && c.getName().startsWith("com.we.sdk"); c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.getType().isPrimitive() || Modifier.isStatic(field.getModifiers())) continue;
                field.setAccessible(true);
                T found = find(field.get(root), type, depth - 1);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Runs the main thread, its clock keeping pace with the real one, until the supplier gives a value (null after 10 s). */
    private static <T> T poll(Callable<T> supplier) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        T value;
        while ((value = supplier.call()) == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        return value;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void await(String event) throws Exception {
        String arrived = poll(() -> has(event) ? event : null);
        assertNotNull(event + " in " + events.list, arrived);
    }

    private boolean has(String event) {
        for (String e : events.list) {
            if (e.startsWith(event)) return true;
        }
        return false;
    }

    /** Records the listener callbacks in order. */
    static class Events extends SimpleRewardedVideoAdListener {
        final List<String> list = Collections.synchronizedList(new ArrayList<String>());

        @Override public void onAdLoaded() { list.add("loaded"); }
        @Override public void onAdFailedToLoad(AdError error) { list.add("failed " + error); }
        @Override public void onAdShown() { list.add("shown"); }
        @Override public void onAdClicked() { list.add("clicked"); }
        @Override public void onAdClosed() { list.add("closed"); }
        @Override public void onVideoStarted() { list.add("started"); }
        @Override public void onVideoCompleted() { list.add("completed"); }
        @Override public void onRewarded(RewardedVideoAd.RewardItem item) { list.add("rewarded"); }
    }
}
