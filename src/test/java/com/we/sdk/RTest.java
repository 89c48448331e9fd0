/*
 * Checks every resource listed in public.xml: its field in the matching nested R class must hold
 * the id the file pins, and the app's resources must resolve that id back to the same type and
 * name.
 */
package com.we.sdk;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;
import org.robolectric.RuntimeEnvironment;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RTest {

    /** Each pinned resource keeps the id of the hand-written R and resolves to its own name in the apk. */
    @Test
    public void everyPinnedResourceResolvesToItsOwnName() throws Exception {
        String xml = new String(Files.readAllBytes(Paths.get("src/main/res/values/public.xml")), "UTF-8");
        // The groups give the resource type, its name and the hex id after 0x.
        Matcher m = Pattern.compile("<public type=\"(\\w+)\" name=\"(\\w+)\" id=\"0x(\\w+)\"").matcher(xml);
        Resources res = RuntimeEnvironment.getApplication().getResources();
        int count = 0;
        while (m.find()) {
            Field field = Class.forName("com.we.sdk.R$" + m.group(1)).getField(m.group(2));
            int id = field.getInt(null);
            assertEquals(m.group(2), Integer.parseInt(m.group(3), 16), id);
            assertEquals("com.we.sdk:" + m.group(1) + "/" + m.group(2), res.getResourceName(id));
            count++;
        }
        // Fails when nothing matched, so an empty or reformatted public.xml cannot pass.
        assertEquals(true, count > 0);
    }
}
