/*
 * Checks PBAESUtil.decrypt on hex made by PBAESUtil.toHex. The hex must come back as the same JSON
 * text, and input that is not hex, or is empty, must give null.
 */
package com.we.sdk.core.internal.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.nio.charset.StandardCharsets;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PBAESUtilTest {

    @Test
    public void decryptTurnsTheServersHexIntoJsonText() {
        // The "é" makes the check cover a non-ASCII character, which the UTF-8 round trip must
        // keep.
        String json = "{\"host_list\":[\"http://127.0.0.1:1\"],\"name\":\"é\"}";
        String hex = PBAESUtil.toHex(json.getBytes(StandardCharsets.UTF_8));

        assertEquals(json, PBAESUtil.decrypt(hex));
        assertNull(PBAESUtil.decrypt("not hex at all"));
        assertNull(PBAESUtil.decrypt(""));
    }
}
