package com.we.sdk.core.api.ad;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.we.sdk.core.api.WeSdk;
import com.we.sdk.core.api.WeSdkConfiguration;
import com.we.sdk.core.api.listener.AdError;
import com.we.sdk.core.api.listener.AdListener;
import com.we.sdk.core.internal.factory.AdFactory;
import com.we.sdk.standin.StandInAdServer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Test host for ads that the stand-in networks fill: the stand-in ad server started with
 * stand-in-networks.json, an activity, the SDK initialized in it, and the ad's callbacks recorded.
 */
public class StandInNetworks extends ExternalResource implements AdListener {
    public final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    public Activity activity;
    private StandInAdServer server;

    @Override
    protected void before() throws Throwable {
        server = StandInAdServer.start(StandInAdServer.resource("/stand-in-networks.json"));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        WeSdk.getDefault().initialize(activity, new WeSdkConfiguration.Builder(activity).appId("example-app").build());
    }

    @Override
    protected void after() {
        AdFactory.getInstance().destroyAll();
        WeSdk.getDefault().release();
        server.stop();
    }

    /** Runs the main thread and waits for the server's answers until the condition holds. */
    public void await(String what, BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue(what + ", events: " + events, condition.getAsBoolean());
    }

    /** The window manager's part, which Robolectric leaves out: the activity's window becomes visible. */
    public static void showWindow(Activity activity) {
        activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Override
    public void onAdLoaded() {
        events.add("loaded");
    }

    @Override
    public void onAdFailedToLoad(AdError adError) {
        events.add("failed");
    }

    @Override
    public void onAdShown() {
        events.add("shown");
    }

    @Override
    public void onAdClicked() {
        events.add("clicked");
    }

    @Override
    public void onAdClosed() {
        events.add("closed");
    }
}
