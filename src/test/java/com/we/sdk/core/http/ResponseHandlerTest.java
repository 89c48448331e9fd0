package com.we.sdk.core.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.we.sdk.TestHelper;
import com.we.sdk.core.api.WeSdk;
import com.we.sdk.core.http2.OkHttpEngine;
import com.we.sdk.core.internal.utils.PBAESUtil;
import com.we.sdk.standin.StandInAdServer;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResponseHandlerTest {
    private Response<String> response;
    /**
     * It is volatile because in the last test the engine's thread writes it while settle polls it
     * from the test thread.
     */
    private volatile int failedCode;

    private final ResponseHandler<String> handler = new ResponseHandler<String>(new ResponseCallback<String>() {
        @Override
        public <R extends Response<String>> void onResponse(R r) {
            response = r;
        }

        @Override
        public void onFailure(int code, String error) {
            failedCode = code;
        }
    }) {
        @Override
        public String parse(JSONObject data) {
            return data.optString("name");
        }
    };

    /**
     * Example: envelope(200, {"name":"unit"}) gives code 200, v 1 and the hex of those UTF-8
     * bytes, which the handler decodes to data unit and version 1.
     */
    private static String envelope(int code, String json) {
        return "{\"code\":" + code + ",\"v\":1,\"data\":\""
                + PBAESUtil.toHex(json.getBytes(StandardCharsets.UTF_8)) + "\"}";
    }

    @Test
    public void envelopeWithCode200ReachesOnResponseWithTheDecodedModel() {
        handler.onSuccess(200, Collections.<String, String>emptyMap(), envelope(200, "{\"name\":\"unit\"}"));

        assertEquals("unit", response.data);
        assertEquals(1, response.version);
    }

    @Test
    public void envelopeWithoutVersionOrCodeStillHasItsModelDecoded() {
        String data = PBAESUtil.toHex("{\"name\":\"unit\"}".getBytes(StandardCharsets.UTF_8));
        handler.onSuccess(200, Collections.<String, String>emptyMap(), "{\"code\":200,\"data\":\"" + data + "\"}");
        assertEquals("unit", response.data);

        // It is cleared so the next assertions cannot pass on the first call's response.
        response = null;
        handler.onSuccess(200, Collections.<String, String>emptyMap(), "{\"v\":1,\"data\":\"" + data + "\"}");
        assertEquals(200, response.code); // the HTTP status stands
        assertEquals("unit", response.data);
    }

    @Test
    public void envelopeWithAnErrorCodeReachesOnFailure() {
        // The HTTP status is 200, but the envelope's code 500 wins: onFailure gets 500 and
        // onResponse is never called.
        handler.onSuccess(200, Collections.<String, String>emptyMap(), envelope(500, "{\"name\":\"unit\"}"));

        assertNull(response);
        assertEquals(500, failedCode);
    }

    @Test
    public void refusedRequestReachesOnFailureAndGivesItsConnectionBack() throws Exception {
        StandInAdServer server = StandInAdServer.start("{}");
        try {
            WeSdk.getDefault(); // loaded on the main thread, as an app does, before the engine's threads read it
            OkHttpEngine engine = new OkHttpEngine();
            HttpRequest.Builder client = new HttpRequest.Builder(RuntimeEnvironment.getApplication(), engine).createHttpClient();
            // The static client field is read by reflection because its pool is the only way to
            // see what happened to the connection.
            Field field = OkHttpEngine.class.getDeclaredField("client");
            field.setAccessible(true);
            ConnectionPool pool = ((OkHttpClient) field.get(null)).connectionPool();
            // Evicting first means the counts below come from this request alone.
            pool.evictAll();

            client.setDomain(server.baseUrl()).get("/refuse/config").build().execute(handler);

            assertTrue(TestHelper.settle(() -> failedCode == 503, 10000));
            assertNull(response);
            // A reply body that was left open would hold the connection, and it would not count as
            // idle.
            assertEquals(1, pool.connectionCount());
            assertEquals(1, pool.idleConnectionCount()); // the refused reply was closed
        } finally {
            server.stop();
        }
    }
}
