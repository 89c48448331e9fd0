/*
 * Shows a caller-supplied ad View full screen in its own Activity. The static show methods record
 * the view in a shared weak reference plus a banner flag and then start the Activity. onCreate
 * reads that static state, moves the view into the ad container and wires the close image to
 * finish. Back navigation works only if the launching Intent asked for it.
 */
package com.we.sdk.core.api.ad.mixfull;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.we.sdk.R;
import com.we.sdk.core.api.utils.ViewUtil;

import java.lang.ref.WeakReference;

/**
 * 联盟混合全屏广告Activity
 */
public class MixFullAdActivity extends Activity {

    public View mRootLayout;

    public ImageView mCloseImageView;


    /**
     * Weak so this static slot does not keep the view alive; a second show call before onCreate
     * overwrites the first.
     */
    protected static WeakReference<View> pendingView;
    protected static boolean bannerMode;

    private boolean enableBack;


    public static void showNative(Context context, View view, boolean enableBack) {
        setView(false, view);
        Intent intent = new Intent(context, MixFullAdActivity.class);
        intent.putExtra("extra_enable_back", enableBack);
        // Needed because context may not be an Activity, and starting an Activity from such a
        // context without this flag fails.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showBanner(final Context context, View view, boolean enableBack) {
        setView(true, view);
        Intent intent = new Intent(context, MixFullAdActivity.class);
        intent.putExtra("extra_enable_back", enableBack);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void setView(boolean banner, View view) {
        bannerMode = banner;
        pendingView = new WeakReference<>(view);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        try {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
        setContentView(R.layout.wesdk_activity_mixfullad);

        if (pendingView != null) {
            View view = pendingView.get();
            // The caller's view was collected before the Activity started, so there is nothing to
            // show and the screen closes at once.
            if (view == null) {
                finish();
                return;
            }
            // A View can have only one parent, so the addView below would throw if the view were
            // still attached elsewhere.
            ViewUtil.removeFromParent(view);
            mRootLayout = findViewById(R.id.layout_root);
            LinearLayout adview = (LinearLayout) findViewById(R.id.layout_adview);
            mCloseImageView = (ImageView) findViewById(R.id.imageview_close);
            mCloseImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            if (bannerMode) {
                adview.setBackgroundColor(Color.BLACK);
            }
            adview.addView(view);

            try {
                // If reading the extra fails, enableBack stays false and only the close image can
                // dismiss the screen.
                enableBack = getIntent().getBooleanExtra("extra_enable_back", false);
            } catch (Exception | Error e) {
                e.printStackTrace();
            }
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        if (enableBack) {
            super.onBackPressed();
        }
    }
}
