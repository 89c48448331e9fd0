/*
 * Shows a prepared interstitial ad view full screen, with a close button. A caller starts the
 * activity with the ad's HTML and an orientation. The HTML serves only as the key for fetching the
 * already built InterstitialView from InterstitialCache, so the view must be cached before start
 * is called. The view's AdShownListener gets onShown once the layout is up and onClose when the
 * activity is destroyed.
 */
package com.we.sdk.core.internal.creative.interstitial;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.we.sdk.R;
import com.we.sdk.core.api.utils.ScreenUtil;
import com.we.sdk.core.internal.creative.Orientation;
import com.we.sdk.core.internal.creative.OrientationLocker;
import com.we.sdk.core.internal.creative.web.AdViewSetup;

import java.io.Serializable;

public class InterstitialActivity extends Activity {
    private InterstitialView adView;
    private InterstitialView.AdShownListener adShownListener;
    private FrameLayout container;

    /**
     * A launch failure from a missing manifest entry is logged and swallowed, so the caller gets
     * no signal that nothing was shown.
     */
    public static void start(Context context, String htmlResponseBody, Orientation orientation) {
        Intent intent = createIntent(context, htmlResponseBody, orientation);

        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.d("InterstitialActivity", "MoPubActivity not found - did you declare it in AndroidManifest.xml?");
        }

    }

    public static Intent createIntent(Context context, String htmlResponseBody, Orientation orientation) {
        Intent intent = new Intent(context, InterstitialActivity.class);
        intent.putExtra("html-response-body", htmlResponseBody);
        intent.putExtra("com_mopub_orientation", orientation);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * When no view is cached for the HTML, adView and adShownListener both stay null and onCreate
     * finishes at once.
     */
    public void loadAdFromIntent() {
        Intent intent = this.getIntent();
        String html = intent.getStringExtra("html-response-body");
        this.adView = InterstitialCache.getInstance().get(html);
        this.adShownListener = this.adView != null ? this.adView.getAdShownListener() : null;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.loadAdFromIntent();
        if (this.adView == null) {
            this.finish();
        } else {
            AdViewSetup.setup(this.adView);

            container = new FrameLayout(this);
            container.setBackgroundColor(Color.BLACK);
            android.widget.FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER;
            container.addView(adView, params);

            // The button is added after the ad view, so it draws above it: a 30dp square at the
            // top-left with 4dp padding. Tapping it only calls finish, which leads to onDestroy
            // and onClose.
            final ImageView closeButton = new ImageView(this);
            closeButton.setImageResource(R.drawable.ic_wesdk_close);
            int padding = ScreenUtil.dip2px(this, 4);
            closeButton.setPadding(padding, padding, padding, padding);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            android.widget.FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(ScreenUtil.dip2px(this, 30),
                    ScreenUtil.dip2px(this, 30));
            closeParams.gravity = Gravity.TOP | Gravity.LEFT;
            container.addView(closeButton, closeParams);

            setContentView(container);


            // A missing extra, or one that is not an Orientation, falls back to UNDEFINED before
            // it reaches OrientationLocker.
            Serializable serializableExtra = this.getIntent().getSerializableExtra("com_mopub_orientation");
            OrientationLocker.lock(this, serializableExtra != null && serializableExtra instanceof Orientation ? (Orientation)serializableExtra : Orientation.UNDEFINED);
            // onShown fires only after the content view is set, and never when onCreate finished
            // early.
            if (this.adShownListener != null) {
                this.adShownListener.onShown();
            }

        }
    }

    /**
     * onClose fires however the activity ends: close button, back, or the system. Removing the
     * container's children detaches the cached ad view, so it no longer has this activity's layout
     * as its parent.
     */
    protected void onDestroy() {
        if (this.adShownListener != null) {
            this.adShownListener.onClose();
        }

        if (container != null) {
            container.removeAllViews();
        }

        super.onDestroy();
    }
}
