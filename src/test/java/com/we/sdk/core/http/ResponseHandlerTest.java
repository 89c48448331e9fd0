package com.we.sdk.core.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.we.sdk.core.internal.utils.PBAESUtil;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResponseHandlerTest {
    private Response<String> response;
    private int failedCode;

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

        response = null;
        handler.onSuccess(200, Collections.<String, String>emptyMap(), "{\"v\":1,\"data\":\"" + data + "\"}");
        assertEquals(200, response.code); // the HTTP status stands
        assertEquals("unit", response.data);
    }

    @Test
    public void envelopeWithAnErrorCodeReachesOnFailure() {
        handler.onSuccess(200, Collections.<String, String>emptyMap(), envelope(500, "{\"name\":\"unit\"}"));

        assertNull(response);
        assertEquals(500, failedCode);
    }
}
