package com.we.sdk.core.internal.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.we.sdk.core.api.WeSdk;
import com.we.sdk.core.api.WeSdkConfiguration;
import com.we.sdk.core.internal.adconfig.AdUnit;
import com.we.sdk.standin.StandInAdServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** SdkApi reads the stand-in ad server's skc and medc replies (envelope, PBAESUtil, ResponseHandler). */
@RunWith(RobolectricTestRunner.class)
public class SdkApiStandInTest {
    private static final String CONFIG = "{\"ad_config\":["
            + "{\"ad_property\":{\"ad_id\":\"unit-a\",\"ad_type\":1},\"line_items\":[]},"
            + "{\"ad_property\":{\"ad_id\":\"unit-b\",\"ad_type\":2},\"line_items\":[{\"med_id\":\"item-b\","
            + "\"network\":{\"id\":28,\"class\":\"x\",\"param\":{\"imp_track\":\"{{host}}/track/b\"}},\"ecpm\":\"1\"}]}]}";

    @Test
    public void loadAdGetsTheAskedUnitAfterTheServerConfigIsStored() throws Exception {
        StandInAdServer server = StandInAdServer.start(CONFIG);
        try {
            Context context = RuntimeEnvironment.getApplication();
            WeSdk.getDefault().initialize(context, new WeSdkConfiguration.Builder(context).appId("app-1").build());
            assertNotNull(server.awaitRequest("/v2/ska/medc/", 10000));
            assertEquals(server.baseUrl(), SpUtil.getDefault().getString("current_track"));

            final AdUnit[] unit = new AdUnit[1];
            final CountDownLatch done = new CountDownLatch(1);
            SdkApi.loadAd("unit-b", new SdkApi.ResultCallback<AdUnit>() {
                @Override
                public void onSuccess(AdUnit result) {
                    unit[0] = result;
                    done.countDown();
                }

                @Override
                public void onFailure(int code) {
                    done.countDown();
                }
            });
            assertTrue(done.await(10, TimeUnit.SECONDS));
            assertEquals("unit-b", unit[0].getAdId());
            assertEquals(server.baseUrl() + "/track/b",
                    unit[0].getAvailableLineItems().get(0).getServerExtras().get("imp_track"));
            assertEquals("app-1", server.awaitRequest("ad_id=unit-b", 0).param("app_id"));
        } finally {
            WeSdk.getDefault().release();
            server.stop();
        }
    }
}
