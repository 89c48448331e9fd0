/*
 * Full-screen activity that loads a splash ad into its layout container and closes itself when the
 * ad fails to load or is closed. start picks a portrait, landscape or unlocked subclass from the
 * orientation value and passes the ad unit id as an intent extra. onCreate reads that extra and
 * builds the SplashAd.
 */
package com.we.sdk.core.api.ad.splash;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.ViewGroup;

import com.we.sdk.R;
import com.we.sdk.core.api.ad.SplashAd;
import com.we.sdk.core.api.listener.AdError;
import com.we.sdk.core.api.listener.SimpleAdListener;
import com.we.sdk.core.api.utils.LogUtil;

/**
 * Unity spalsh screen class
 */
public class UnitySplashActivity extends Activity {
    private final String TAG = "UnitySplashActivity";
    private String adUnitId;

    private SplashAd splashAd;

    /**
     * PORTRAIT and LANDSCAPE pick the matching subclass; any other value, including UNSPECIFIED,
     * uses this class.
     */
    public static void start(Context context, String adUnitId, int orientation) {
        Intent intent;
        if (orientation == SplashOrientation.PORTRAIT) {
            intent = new Intent(context, UnitySplashPortraitActivity.class);
        } else if (orientation == SplashOrientation.LANDSCAPE) {
            intent = new Intent(context, UnitySplashLandscapeActivity.class);
        } else {
            intent = new Intent(context, UnitySplashActivity.class);
        }

        intent.putExtra("extra_adunit_id", adUnitId);
        // A non-activity context can only start an activity in a new task, so the flag is required
        // there.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wesdk_activity_unity_splash);
        // Failures while reading the extra or building the ad are printed and close the activity.
        try {
            adUnitId = getIntent().getStringExtra("extra_adunit_id");
            loadSplashAd();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        } catch (Error e) {
            e.printStackTrace();
            finish();
        }
    }

    private void loadSplashAd() {
        splashAd = new SplashAd(this);
        splashAd.setAdUnitId(adUnitId);
        // Only failure and close finish the activity, so the screen stays up for as long as the ad
        // is shown.
        splashAd.setAdListener(new SimpleAdListener() {
            @Override
            public void onAdFailedToLoad(AdError adError) {
                LogUtil.d(TAG, "on SplashAd FailedToLoad error:" + adError.toString());
                finish();
            }

            @Override
            public void onAdLoaded() {
                LogUtil.d(TAG, "on SplashAd Loaded");
            }

            @Override
            public void onAdClosed() {
                LogUtil.d(TAG, "on SplashAd Closed");
                finish();
            }

            @Override
            public void onAdClicked() {
                LogUtil.d(TAG, "on SplashAd Clicked");
            }

            @Override
            public void onAdShown() {
                Log.d(TAG, "on SplashAd Shown");

            }
        });
        // The container must be set before loadAd so the ad has a place to render.
        splashAd.setContainer((ViewGroup) findViewById(R.id.layout_container));

        splashAd.loadAd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the ad together with the activity.
        if (splashAd != null) {
            splashAd.destroy();
        }
    }
}
