package com.we.sdk.core.internal.loader;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.we.sdk.core.api.ad.lifecycle.LifecycleListener;
import com.we.sdk.core.api.ad.lifecycle.SimpleLifecycleListener;
import com.we.sdk.core.api.model.ILineItem;
import com.we.sdk.core.custom.CustomInterstitial;

import java.util.ArrayList;
import java.util.List;

/**
 * A network adapter of the tests' own, named by class in the stand-in's config: it answers
 * "delay" ms after the load on the main looper (never when -1), is shown, clicked and closed at once,
 * and records what reaches it.
 */
public class TestInterstitial extends CustomInterstitial {
    public static final List<String> events = new ArrayList<>();
    private final String id;
    private final long delay;

    public TestInterstitial(Context context, ILineItem item) {
        super(context, item);
        id = item.getName();
        delay = Long.parseLong(item.getServerExtras().get("delay"));
    }

    @Override
    protected void loadAd() {
        if (delay >= 0) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                events.add(id + " loaded");
                getAdListener().onAdLoaded();
            }, delay);
        }
    }

    @Override
    protected void show() {
        getAdListener().onAdShown();
        getAdListener().onAdClicked();
        getAdListener().onAdClosed();
    }

    @Override
    protected void destroy() {
        events.add(id + " destroy");
    }

    @Override
    protected LifecycleListener getLifecycleListener() {
        return new SimpleLifecycleListener() {
            @Override
            public void onResume(Activity activity) {
                events.add(id + " resume");
            }

            @Override
            public void onBackPressed(Activity activity) {
                events.add(id + " back");
            }
        };
    }
}
