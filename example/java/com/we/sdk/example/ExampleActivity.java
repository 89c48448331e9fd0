package com.we.sdk.example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.we.sdk.core.api.WeAdLoader;
import com.we.sdk.core.api.WeSdk;
import com.we.sdk.core.api.WeSdkConfiguration;
import com.we.sdk.core.api.ad.RewardedVideoAd;
import com.we.sdk.core.api.listener.AdError;
import com.we.sdk.core.api.listener.RewardedVideoAdListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The example app: what a game does with the SDK. It initializes the SDK with its app id, then
 * loads and shows its ads, and logs every listener callback.
 */
public class ExampleActivity extends Activity {
    private static final String TAG = "ExampleActivity";
    static final String APP_ID = "example-app";
    static final String BANNER_ID = "example-banner";

    /** Every listener callback, in order, e.g. "banner: onAdLoaded". */
    final List<String> callbacks = Collections.synchronizedList(new ArrayList<String>());
    private FrameLayout bannerSlot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        bannerSlot = new FrameLayout(this);
        root.addView(bannerSlot);
        setContentView(root);

        WeSdk.getDefault().initialize(this, new WeSdkConfiguration.Builder(this).appId(APP_ID).build());

        WeAdLoader.loadBanner(this, BANNER_ID, new Logged("banner") {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (WeAdLoader.isBannerReady(BANNER_ID)) {
                    WeAdLoader.showBanner(BANNER_ID, bannerSlot);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        WeSdk.getDefault().onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        WeAdLoader.destroyAd(BANNER_ID);
        super.onDestroy();
    }

    private void log(String line) {
        callbacks.add(line);
        Log.i(TAG, line);
    }

    /** Logs each callback of one ad under its name. */
    class Logged implements RewardedVideoAdListener {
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
            log(ad + ": onRewarded " + (item == null ? null : item.getAmount() + " " + item.getType()));
        }

        @Override
        public void onRewardFailed() {
            log(ad + ": onRewardFailed");
        }
    }
}
