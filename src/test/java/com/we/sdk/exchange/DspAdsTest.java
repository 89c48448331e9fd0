package com.we.sdk.exchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.we.sdk.R;
import com.we.sdk.core.api.WeAdLoader;
import com.we.sdk.core.api.WeSdk;
import com.we.sdk.core.api.WeSdkConfiguration;
import com.we.sdk.core.api.ad.RewardedVideoAd;
import com.we.sdk.core.api.ad.nativead.layout.NativeAdLayout;
import com.we.sdk.core.api.listener.AdError;
import com.we.sdk.core.api.listener.SimpleRewardedVideoAdListener;
import com.we.sdk.core.internal.creative.interstitial.InterstitialActivity;
import com.we.sdk.core.internal.creative.interstitial.InterstitialCache;
import com.we.sdk.core.internal.creative.vast.VastActivity;
import com.we.sdk.mediation.helper.DspHelper;
import com.we.sdk.standin.StandInAdServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/** The exchange's ads (DSPMOB line items of the example config) through WeAdLoader against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DspAdsTest {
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
        WebView view = poll(() -> find(WeAdLoader.getBanner(slot.getContext(), "example-dsp-banner"), WebView.class, 8));
        StandInAdServer.Recorded request = server.awaitRequest("/dsp/ad", 5000);
        assertEquals("example-app banner 320 50 1.0", request.param("tag_id") + " " + request.param("format") + " "
                + request.param("w") + " " + request.param("h") + " " + request.param("bid_floor"));
        finishPageLoad(view);
        await("loaded");
        WeAdLoader.showBanner("example-dsp-banner", slot);
        await("shown");
        assertEquals(exchangeAd("dsp-banner").get("html").getAsString(), shadowOf(view).getLastLoadDataWithBaseURL().data);
        assertNotNull(server.awaitRequest("/track/dsp-imp?ad=dsp-banner", 5000));
    }

    @Test
    public void interstitialShowsAndCloses() throws Exception {
        start(exampleConfig());
        WeAdLoader.loadInterstitial(app, "example-dsp-interstitial", events);
        String html = exchangeAd("dsp-interstitial").get("html").getAsString();
        finishPageLoad(poll(() -> InterstitialCache.getInstance().get(html)));
        await("loaded");
        WeAdLoader.showInterstitial("example-dsp-interstitial");
        ActivityController<?> shown = startedActivity(InterstitialActivity.class);
        await("shown");
        assertNotNull(server.awaitRequest("/track/dsp-imp?ad=dsp-interstitial", 5000));
        shown.pause().stop().destroy();
        await("closed");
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
        WeAdLoader.loadNativeAd(slot.getContext(), "example-dsp-native", layout, events);
        await("loaded");
        WeAdLoader.showNativeAd("example-dsp-native", slot);
        await("shown");
        JsonObject ad = exchangeAd("dsp-native").getAsJsonObject("native");
        assertEquals(ad.get("title").getAsString(), title.getText().toString());
        assertEquals(ad.get("cta").getAsString(), cta.getText().toString());
        assertNotNull(server.awaitRequest("/track/dsp-imp?ad=dsp-native", 5000));

        // the click opens the exchange's click URL outside the app, through UrlHandler
        cta.performClick();
        await("clicked");
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertTrue(opened.getDataString(), opened.getDataString().startsWith(server.baseUrl() + "/track/dsp-click?ad=dsp-native"));
    }

    @Test
    public void rewardedVideoPlaysAndReportsStartedAndCompleted() throws Exception {
        start(exampleConfig());
        WeAdLoader.loadRewardedVideo(app, "example-dsp-rewarded-video", events);
        await("loaded");
        WeAdLoader.showRewardedVideo("example-dsp-rewarded-video");
        ActivityController<?> player = startedActivity(VastActivity.class);
        VideoView video = player.get().findViewById(R.id.videoView);
        MediaPlayer mediaPlayer = new MediaPlayer();
        shadowOf(video).getOnPreparedListener().onPrepared(mediaPlayer);
        shadowOf(video).getOnCompletionListener().onCompletion(mediaPlayer);
        player.get().findViewById(R.id.imageview_close).performClick();
        player.pause().stop().destroy();
        await("closed");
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
        WebView view = poll(() -> find(WeAdLoader.getBanner(slot.getContext(), "example-dsp-banner"), WebView.class, 8));
        finishPageLoad(view);
        await("loaded");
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

    private static JsonObject unit(JsonObject adConfig, String adId) {
        for (JsonElement unit : adConfig.getAsJsonArray("ad_config")) {
            if (adId.equals(unit.getAsJsonObject().getAsJsonObject("ad_property").get("ad_id").getAsString())) {
                return unit.getAsJsonObject();
            }
        }
        throw new AssertionError("no unit " + adId);
    }

    /** The exchange ad of the served config with this id. */
    private JsonObject exchangeAd(String id) {
        for (JsonElement ad : config.getAsJsonArray("exchange_ads")) {
            if (id.equals(ad.getAsJsonObject().get("id").getAsString())) return ad.getAsJsonObject();
        }
        throw new AssertionError("no exchange ad " + id);
    }

    /** A slot in a visible activity, as a game gives it to the SDK. */
    private FrameLayout showSlot() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout slot = new FrameLayout(activity);
        activity.setContentView(slot);
        activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        return slot;
    }

    /** Plays the browser engine's part: the page has loaded. */
    private static void finishPageLoad(WebView view) {
        shadowOf(view).getWebViewClient().onPageFinished(view, "about:blank");
    }

    /** The activity the ad started, created and shown as the system would. */
    private <A extends Activity> ActivityController<A> startedActivity(Class<A> type) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** The first object of the type reachable from root through the SDK's own objects' fields. */
    private static <T> T find(Object root, Class<T> type, int depth) throws IllegalAccessException {
        if (type.isInstance(root)) return type.cast(root);
        if (root == null || depth == 0) return null;
        if (root instanceof java.util.Map) root = ((java.util.Map<?, ?>) root).values();
        if (root instanceof java.util.Collection) {
            for (Object item : (java.util.Collection<?>) root) {
                T found = find(item, type, depth - 1);
                if (found != null) return found;
            }
            return null;
        }
        for (Class<?> c = root.getClass(); c != null && c.getName().startsWith("com.we.sdk"); c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.getType().isPrimitive() || java.lang.reflect.Modifier.isStatic(field.getModifiers())) continue;
                field.setAccessible(true);
                T found = find(field.get(root), type, depth - 1);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Runs the main thread until the supplier gives a value (or 10 s passed). */
    private static <T> T poll(Callable<T> supplier) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        T value = supplier.call();
        while (value == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            value = supplier.call();
        }
        assertNotNull(value);
        return value;
    }

    /** Runs the main thread until the event arrived (or 10 s passed). */
    private void await(String event) throws Exception {
        poll(() -> {
            for (String e : events.list) {
                if (e.startsWith(event)) return e;
            }
            return null;
        });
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
