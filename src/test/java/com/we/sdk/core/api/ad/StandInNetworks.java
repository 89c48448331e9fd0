package com.we.sdk.core.api.ad;

import static com.we.sdk.TestHelper.settle;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.we.sdk.TestHelper;
import com.we.sdk.core.api.WeSdk;
import com.we.sdk.core.api.WeSdkConfiguration;
import com.we.sdk.core.internal.factory.AdFactory;
import com.we.sdk.standin.StandInAdServer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

/**
 * Test host for ads that the stand-in networks fill: the stand-in ad server started with
 * stand-in-networks.json, an activity, the SDK initialized in it, and the ad's callbacks recorded.
 */
public class StandInNetworks extends ExternalResource {
    public final TestHelper.Events events = new TestHelper.Events();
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
        boolean held = settle(condition, 10000);
        assertTrue(what + ", events: " + events.list, held);
    }
}
