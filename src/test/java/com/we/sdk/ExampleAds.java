package com.we.sdk;

import static com.we.sdk.TestHelper.finishPageLoad;
import static com.we.sdk.TestHelper.poll;
import static com.we.sdk.TestHelper.showSlot;
import static com.we.sdk.TestHelper.startedActivity;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.we.sdk.core.api.WeAdLoader;
import com.we.sdk.core.api.WeSdk;
import com.we.sdk.core.api.WeSdkConfiguration;
import com.we.sdk.core.api.ad.nativead.layout.NativeAdLayout;
import com.we.sdk.core.internal.creative.interstitial.InterstitialActivity;
import com.we.sdk.core.internal.creative.interstitial.InterstitialCache;
import com.we.sdk.core.internal.creative.vast.VastActivity;
import com.we.sdk.core.internal.creative.web.WebAdView;
import com.we.sdk.standin.StandInAdServer;

import org.junit.After;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Base of the tests of the example config's ads: the stand-in server serves a config, the SDK runs as the example app, and the app's steps. */
public abstract class ExampleAds {
    protected final Application app = RuntimeEnvironment.getApplication();
    protected final TestHelper.Events events = new TestHelper.Events();
    protected StandInAdServer server;
    /** The served config, its URLs on the server's address. */
    protected JsonObject config;

    protected void start(JsonObject adConfig) throws Exception {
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

    /** The example app's ad config, as the stand-in server serves it (its URLs on {{host}}). */
    protected static JsonObject exampleConfig() throws Exception {
        return JsonParser.parseString(StandInAdServer.resource("/example-config.json")).getAsJsonObject();
    }

    /** The ad unit of the config with this ad id. */
    protected static JsonObject unit(JsonObject adConfig, String adId) {
        for (JsonElement unit : adConfig.getAsJsonArray("ad_config")) {
            if (adId.equals(unit.getAsJsonObject().getAsJsonObject("ad_property").get("ad_id").getAsString())) {
                return unit.getAsJsonObject();
            }
        }
        throw new AssertionError("no unit " + adId);
    }

    /** Loads the unit's interstitial, whose page of this html loads, and shows it: its activity, once shown. */
    protected ActivityController<?> showHtmlInterstitial(String adId, String html) throws Exception {
        WeAdLoader.loadInterstitial(app, adId, events);
        // the web view the load is waiting on: a new one, or the cached one once this load has started it again
        java.lang.reflect.Field reported = WebAdView.class.getDeclaredField("loadReported");
        reported.setAccessible(true);
        finishPageLoad(poll("the interstitial's web view", () -> {
            WebAdView view = InterstitialCache.getInstance().get(html);
            return view != null && !reported.getBoolean(view) ? view : null;
        }));
        events.await("loaded");
        WeAdLoader.showInterstitial(adId);
        ActivityController<?> shown = startedActivity(InterstitialActivity.class);
        events.await("shown");
        return shown;
    }

    /** Loads the unit's native ad into the app's template (a title and a call to action) and shows it in a slot. */
    protected void showNative(String adId, TextView title, TextView callToAction) throws Exception {
        FrameLayout slot = showSlot();
        LinearLayout root = new LinearLayout(app);
        title.setId(View.generateViewId());
        callToAction.setId(View.generateViewId());
        root.addView(title);
        root.addView(callToAction);
        NativeAdLayout layout = new NativeAdLayout.Builder().setLayout(root)
                .setTitleId(title.getId()).setCallToActionId(callToAction.getId()).build();
        WeAdLoader.loadNativeAd(slot.getContext(), adId, layout, events);
        events.await("loaded");
        WeAdLoader.showNativeAd(adId, slot);
        events.await("shown");
    }

    /** Clicks the view: the ad reports the click and opens a page outside the app, whose intent this is. */
    protected Intent clickOpensPage(View view) throws Exception {
        view.performClick();
        events.await("clicked");
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        return opened;
    }

    /** Loads and shows the unit's rewarded video; the media player's part: the video plays to its end; then the user closes the player. */
    protected void playRewardedVideo(String adId) throws Exception {
        WeAdLoader.loadRewardedVideo(app, adId, events);
        events.await("loaded");
        WeAdLoader.showRewardedVideo(adId);
        ActivityController<?> player = startedActivity(VastActivity.class);
        VideoView video = player.get().findViewById(R.id.videoView);
        MediaPlayer mediaPlayer = new MediaPlayer();
        shadowOf(video).getOnPreparedListener().onPrepared(mediaPlayer);
        shadowOf(video).getOnCompletionListener().onCompletion(mediaPlayer);
        player.get().findViewById(R.id.imageview_close).performClick();
        player.pause().stop().destroy();
        events.await("closed");
    }
}
