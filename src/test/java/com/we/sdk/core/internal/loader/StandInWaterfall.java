package com.we.sdk.core.internal.loader;

import static com.we.sdk.TestHelper.settle;

import android.app.Application;

import com.we.sdk.TestHelper;
import com.we.sdk.core.api.WeSdk;
import com.we.sdk.core.api.WeSdkConfiguration;
import com.we.sdk.core.internal.factory.AdFactory;
import com.we.sdk.standin.StandInAdServer;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The tests' side of the stand-in ad server: a config of interstitial units, the SDK initialized against it, and waiting. */
class StandInWaterfall {
    static final String CREATIVE = "com.we.sdk.mediation.interstitial.CreativeInterstitial";
    static final String TEST = TestInterstitial.class.getName();

    final StandInAdServer server;
    final Application app = RuntimeEnvironment.getApplication();

    /** An item whose med_id and name are its name; its events go to /track/{request,success,imp,click}?item=name. */
    static String item(String name, String cls, int priority, float ecpm, String param) {
        String events = "";
        for (String event : new String[]{"request", "success", "imp", "click"}) {
            events += (events.isEmpty() ? "" : ",") + "\"" + event + "_track_url\":\"/track/" + event + "?item=" + name + "\"";
        }
        return "{\"med_id\":\"" + name + "\",\"name\":\"" + name + "\",\"network\":{\"id\":"
                + (cls.equals(CREATIVE) ? 28 : 0) + ",\"class\":\"" + cls + "\",\"param\":" + param + "},"
                + "\"priority\":" + priority + ",\"ecpm\":\"" + ecpm + "\",\"events\":{" + events + "}}";
    }

    /** An interstitial unit: priority 1 TIME / 2 ECPM, timeouts in seconds. */
    static String unit(String id, int parallel, int priority, int requestTimeout, int cacheTimeout, String... items) {
        return "{\"ad_property\":{\"ad_name\":\"" + id + "\",\"ad_id\":\"" + id + "\",\"ad_type\":2,"
                + "\"mediation\":{\"parallel_count\":" + parallel + ",\"priority\":" + priority + ",\"load_mode\":"
                + (parallel > 1 ? 2 : 1) + "},\"request_timeout\":" + requestTimeout + ",\"cache_timeout\":" + cacheTimeout
                + "},\"line_items\":[" + String.join(",", items) + "]}";
    }

    StandInWaterfall(String... units) throws Exception {
        TestInterstitial.events.clear();
        server = StandInAdServer.start("{\"ad_config\":[" + String.join(",", units) + "]}");
        WeSdk.getDefault().initialize(app, new WeSdkConfiguration.Builder(app).appId("test-app").build());
        settle(() -> server.received().stream().anyMatch(r -> r.path.contains("/v2/ska/medc/")), 5000);
    }

    /** The track requests the server received, as "event item" in order. */
    List<String> tracks() {
        List<String> tracks = new ArrayList<>();
        for (StandInAdServer.Recorded r : server.received()) {
            if (r.path.startsWith("/track/")) tracks.add(r.path.substring(7) + " " + r.param("item"));
        }
        return tracks;
    }

    void stop() {
        AdFactory.getInstance().destroyAll();
        server.stop();
    }

    /** Records the public callbacks; at each load, what the adapters had recorded by then. */
    static class Listener extends TestHelper.Events {
        List<String> eventsAtLoad;

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            eventsAtLoad = new ArrayList<>(TestInterstitial.events);
        }
    }
}
