/*
 * Builds one vertical screen, initializes the SDK from the game's config, and starts every kind of
 * ad it offers. The splash goes into a slot at the top, and banners and native ads each go into a
 * FrameLayout appended below it. Interstitials and rewarded videos are shown from their
 * onAdLoaded, and the feed list's views go into a vertical slot. Every listener is a Logged, so
 * each callback lands in callbacks and logcat in arrival order, and the subclasses add their show
 * step after logging. onDestroy hands each unit id it used to WeAdLoader.destroyAd.
 */
package com.we.sdk.example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.we.sdk.core.api.GameConfigUtil;
import com.we.sdk.core.api.WeAdLoader;
import com.we.sdk.core.api.WeSdk;
import com.we.sdk.core.api.WeSdkConfiguration;
import com.we.sdk.core.api.ad.BannerAdView;
import com.we.sdk.core.api.ad.RewardedVideoAd;
import com.we.sdk.core.api.ad.feedlist.Feed;
import com.we.sdk.core.api.ad.nativead.layout.NativeAdLayout;
import com.we.sdk.core.api.ad.splash.SplashOrientation;
import com.we.sdk.core.api.ad.splash.UnitySplashActivity;
import com.we.sdk.core.api.listener.AdError;
import com.we.sdk.core.api.listener.RewardedVideoAdListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The example app: what a game does with the SDK. It initializes the SDK with the app id of its own
 * config (assets/taurus_ad.json), then loads and shows its ads, some as a Unity game calls them, and
 * logs every listener callback.
 */
public class ExampleActivity extends Activity {
    /**
     * Tag for the logcat line that log writes next to each recorded callback.
     */
    private static final String TAG = "ExampleActivity";
    /**
     * Unit ids passed to WeAdLoader; each one used in onCreate must also appear in the onDestroy
     * list.
     */
    static final String BANNER_ID = "example-banner";
    static final String INTERSTITIAL_ID = "example-interstitial";
    static final String VIDEO_INTERSTITIAL_ID = "example-video-interstitial";
    static final String REWARDED_VIDEO_ID = "example-rewarded-video";
    static final String NATIVE_ID = "example-native";
    // the same kinds of ad, bought from the exchange (DSPMOB line items)
    static final String DSP_BANNER_ID = "example-dsp-banner";
    static final String DSP_INTERSTITIAL_ID = "example-dsp-interstitial";
    static final String DSP_REWARDED_VIDEO_ID = "example-dsp-rewarded-video";
    static final String DSP_NATIVE_ID = "example-dsp-native";
    /**
     * One id serves both getFeedList (layout setup) and loadFeedList, so they configure and load
     * the same list.
     */
    static final String FEED_LIST_ID = "example-feed-list";
    /**
     * Loaded through getBanner and the Unity calls rather than loadBanner, but destroyed like the
     * others.
     */
    static final String UNITY_BANNER_ID = "example-unity-banner";

    /** Every listener callback, in order, e.g. "banner: onAdLoaded". */
    final List<String> callbacks = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Read from the config in onCreate, then reused for the Unity splash activity and for
     * destroyAd.
     */
    private String splashId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // Added to root first, so the splash sits above every slot added later.
        FrameLayout splashSlot = new FrameLayout(this);
        root.addView(splashSlot);
        // Root becomes the content view before any load, and slots appended afterwards still join
        // it.
        setContentView(root);

        // Every load call below runs after this initialization.
        WeSdk.getDefault().initialize(this, new WeSdkConfiguration.Builder(this).appId(GameConfigUtil.getAppId(this)).build());

        // Looked up under the key "splash" in the game's config rather than taken from a constant.
        splashId = GameConfigUtil.getAdUnitId(this, "splash");
        WeAdLoader.loadSplashAd(this, splashId, splashSlot, new Logged("splash"));

        // Each banner and native ad gets its own slot.
        for (final String id : new String[]{BANNER_ID, DSP_BANNER_ID}) {
            // Final so the anonymous listener captures this iteration's slot; each id gets its
            // own.
            final FrameLayout slot = new FrameLayout(this);
            root.addView(slot);
            WeAdLoader.loadBanner(this, id, new Logged(id) {
                @Override
                public void onAdLoaded() {
                    // super first records onAdLoaded before the show call, so the callbacks list
                    // keeps the order in which things happened.
                    super.onAdLoaded();
                    // The banner is shown only if WeAdLoader still reports it ready for this id
                    // when the load callback arrives.
                    if (WeAdLoader.isBannerReady(id)) {
                        WeAdLoader.showBanner(id, slot);
                    }
                }
            });
        }
        for (final String id : new String[]{NATIVE_ID, DSP_NATIVE_ID}) {
            final FrameLayout slot = new FrameLayout(this);
            root.addView(slot);
            WeAdLoader.loadNativeAd(this, id, NativeAdLayout.getMediumLayout(), new Logged(id) {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // Shown straight from the load callback with no readiness check, unlike the
                    // banners.
                    WeAdLoader.showNativeAd(id, slot);
                }
            });
        }
        // The full-screen ads show as soon as they are ready, one over the other.
        for (final String id : new String[]{INTERSTITIAL_ID, VIDEO_INTERSTITIAL_ID, DSP_INTERSTITIAL_ID}) {
            WeAdLoader.loadInterstitial(this, id, new Logged(id) {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // Nothing waits for an earlier interstitial to close, so up to three can open
                    // over each other.
                    WeAdLoader.showInterstitial(id);
                }
            });
        }
        for (final String id : new String[]{REWARDED_VIDEO_ID, DSP_REWARDED_VIDEO_ID}) {
            WeAdLoader.loadRewardedVideo(this, id, new Logged(id) {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    WeAdLoader.showRewardedVideo(id);
                }
            });
        }
        final LinearLayout feedSlot = new LinearLayout(this);
        feedSlot.setOrientation(LinearLayout.VERTICAL);
        root.addView(feedSlot);
        // The default layout is set on the feed list before loadFeedList starts.
        WeAdLoader.getFeedList(this, FEED_LIST_ID).setDefaultAdLayout(NativeAdLayout.getLargeLayout1());
        WeAdLoader.loadFeedList(this, FEED_LIST_ID, 2, new Logged("feed list") {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // Appends the view of every feed that getFeedListAds returns at the time of this
                // callback.
                for (Feed feed : WeAdLoader.getFeedListAds(FEED_LIST_ID)) {
                    feedSlot.addView(feed.getView());
                }
            }
        });

        // What a Unity game calls: a banner in a popup at the bottom centre, and a splash in its own activity.
        BannerAdView unityBanner = WeAdLoader.getBanner(this, UNITY_BANNER_ID);
        // Listener set before showUnity and loadAdUnity, so the load's callbacks are logged too.
        unityBanner.setAdListener(new Logged("unity banner"));
        // 7 = 2 * 3 + 1 under PopupLayoutHelper's row * 3 + column coding: row 2, column 1.
        unityBanner.showUnity(7);
        unityBanner.loadAdUnity();
        // Same splashId as the in-layout splash, so one unit is loaded both ways.
        UnitySplashActivity.start(this, splashId, SplashOrientation.PORTRAIT);
    }

    @Override
    public void onBackPressed() {
        // The SDK sees the back press before the activity's default handling runs.
        WeSdk.getDefault().onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Includes splashId and the Unity banner, so every unit loaded in onCreate is destroyed.
        for (String id : new String[]{BANNER_ID, NATIVE_ID, INTERSTITIAL_ID, VIDEO_INTERSTITIAL_ID, REWARDED_VIDEO_ID,
                DSP_BANNER_ID, DSP_NATIVE_ID, DSP_INTERSTITIAL_ID, DSP_REWARDED_VIDEO_ID, FEED_LIST_ID, UNITY_BANNER_ID, splashId}) {
            WeAdLoader.destroyAd(id);
        }
        super.onDestroy();
    }

    /**
     * callbacks is a synchronized list, so callbacks arriving on any thread can append safely.
     */
    private void log(String line) {
        callbacks.add(line);
        Log.i(TAG, line);
    }

    /** Logs each callback of one ad under its name. */
    class Logged implements RewardedVideoAdListener {
        /**
         * Prefix on every logged line, e.g. "example-banner: onAdShown".
         */
        private final String ad;

        Logged(String ad) {
            this.ad = ad;
        }

        @Override
        public void onAdLoaded() {
            log(ad + ": onAdLoaded");
        }

        @Override
        public void onAdFailedToLoad(AdError adError) {
            log(ad + ": onAdFailedToLoad " + adError);
        }

        @Override
        public void onAdShown() {
            log(ad + ": onAdShown");
        }

        @Override
        public void onAdClicked() {
            log(ad + ": onAdClicked");
        }

        @Override
        public void onAdClosed() {
            log(ad + ": onAdClosed");
        }

        @Override
        public void onVideoStarted() {
            log(ad + ": onVideoStarted");
        }

        @Override
        public void onVideoCompleted() {
            log(ad + ": onVideoCompleted");
        }

        @Override
        public void onRewarded(RewardedVideoAd.RewardItem item) {
            // A null item logs "onRewarded null"; otherwise amount then type, e.g. "onRewarded 10
            // coins".
            log(ad + ": onRewarded " + (item == null ? null : item.getAmount() + " " + item.getType()));
        }

        @Override
        public void onRewardFailed() {
            log(ad + ": onRewardFailed");
        }
    }
}
