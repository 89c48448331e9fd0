/*
 * Builds ad unit JSON by hand, parses it with AdConfig.parse or AdUnit.parse, and checks the
 * units, the order of their waterfalls and each line item's settings. Items that lack a field, and
 * pairs of units that differ, are checked as well. The item helper inserts its extra text just
 * before the item's closing brace, so extra can add fields such as banner_cache.
 */
package com.we.sdk.core.internal.adconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.we.sdk.core.api.model.Network;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdConfigTest {

    /**
     * Example: item("b", 28, 1, "1", "") gives med_id b, network id 28 with class x.Y and param
     * html h, priority 1 and ecpm "1".
     */
    private static String item(String id, int network, int priority, String ecpm, String extra) {
        return "{\"med_id\":\"" + id + "\",\"network\":{\"id\":" + network + ",\"class\":\"x.Y\",\"param\":{\"html\":\"h\"}},"
                + "\"priority\":" + priority + ",\"ecpm\":\"" + ecpm + "\"" + extra + "}";
    }

    /** Items sort by priority, then by higher eCPM; the unit's settings reach every item; mediation may come as a string. */
    @Test
    public void parsesUnitAndSortsItsWaterfall() throws Exception {
        // With priority 2 and load_mode 2 in its mediation, this unit is expected to give a
        // parallel count of 3 and Priority.ECPM.
        String unit = "{\"ad_property\":{\"ad_id\":\"u1\",\"ad_type\":2,\"request_timeout\":5,\"cache_timeout\":7,"
                + "\"mediation\":\"{\\\"parallel_count\\\":3,\\\"priority\\\":2,\\\"load_mode\\\":2}\","
                + "\"banner_cache\":{\"max_show_times\":2,\"consume_delay\":3}},\"line_items\":["
                + item("a", 28, 2, "9", "") + "," + item("b", 28, 1, "1", "") + ","
                + item("c", 999, 1, "3", ",\"banner_cache\":{\"max_show_times\":4,\"consume_delay\":1}") + "]}";
        AdConfig config = AdConfig.parse(new JSONObject("{\"ad_config\":[" + unit + "]}"));
        assertNull(config.getUnitById("u2"));
        AdUnit adUnit = config.getUnitById("u1");
        assertEquals(3, adUnit.getParallelCount());
        assertEquals(LoadConfig.Priority.ECPM, adUnit.getPriority());

        // Trace: b (priority 1, eCPM 1) and c (priority 1, eCPM 3) come before a (priority 2, eCPM
        // 9) despite a's higher eCPM. Between b and c the higher eCPM wins, so the order is c, b,
        // a.
        List<LineItem> items = adUnit.getAvailableLineItems();
        assertEquals("c", items.get(0).getMedId());
        assertEquals("b", items.get(1).getMedId());
        assertEquals("a", items.get(2).getMedId());
        // Network id 999 is expected to give UNKNOWN, while 28 gives CREATIVE.
        assertEquals(Network.UNKNOWN, items.get(0).getNetwork());
        assertEquals(Network.CREATIVE, items.get(1).getNetwork());
        // request_timeout 5 and cache_timeout 7 are expected to be multiplied by 1000;
        // consume_delay 3 becomes 3000 the same way.
        assertEquals(5000, items.get(1).getRequestTimeout());
        assertEquals(7000, items.get(1).getCacheTimeout());
        assertEquals("u1", items.get(1).getAdId());
        assertEquals(AdType.fromId(2), items.get(1).getAdType());
        assertEquals("h", items.get(1).getServerExtras().get("html"));
        // b has no banner_cache of its own, so it takes the unit's max 2 and delay 3, while c's
        // own banner_cache with max 4 wins over the unit's.
        assertEquals(2, items.get(1).getBannerCache().getMaxShowTimes());
        assertEquals(3000, items.get(1).getBannerCache().getConsumeDelay());
        assertEquals(4, items.get(0).getBannerCache().getMaxShowTimes());
        // No native cache appears anywhere in the JSON, so none is expected.
        assertNull(items.get(0).getNativeCache());
    }

    /** An item without ecpm or network still parses; a unit whose comparison fails is not reported equal. */
    @Test
    public void itemsWithoutEcpmOrNetworkParseAndUnlikeUnitsDiffer() throws Exception {
        // unitStart leaves item a open, so the second unit below can add param to it before it
        // closes.
        String unitStart = "{\"ad_property\":{\"ad_id\":\"u\"},\"line_items\":[{\"med_id\":\"a\",\"network\":{\"id\":28,\"class\":\"x.Y\"";
        String itemB = "}},{\"med_id\":\"b\",\"ecpm\":\"2\"}]}";
        AdUnit unit = AdUnit.parse(new JSONObject(unitStart + itemB));
        List<LineItem> items = unit.getAvailableLineItems();
        // Neither item has a priority, so b with eCPM 2 sorts ahead of a, whose missing ecpm reads
        // as 0.
        assertEquals("b", items.get(0).getMedId());
        assertEquals(0f, items.get(1).getEcpm(), 0f);
        // b has no network object at all and is still expected to give UNKNOWN.
        assertEquals(Network.UNKNOWN, items.get(0).getNetwork());

        // Adding only an empty param to item a is enough for the two units to be unequal.
        assertFalse(unit.equals(AdUnit.parse(new JSONObject(unitStart + ",\"param\":{}" + itemB))));
        // Units without ad_property that differ only in their line items must be unequal as well.
        assertFalse(AdUnit.parse(new JSONObject("{\"line_items\":[" + item("a", 28, 1, "1", "") + "]}"))
                .equals(AdUnit.parse(new JSONObject("{\"line_items\":[" + item("b", 28, 1, "2", "") + "]}"))));
    }

    /** A serial unit loads one item at a time whatever its parallel_count. */
    @Test
    public void serialModeLoadsOneAtATime() throws Exception {
        AdUnit unit = AdUnit.parse(new JSONObject("{\"ad_property\":{\"ad_id\":\"u\",\"mediation\":{\"parallel_count\":4,\"load_mode\":1}}}"));
        assertEquals(1, unit.getParallelCount());
        // With load_mode 1 and no priority in mediation, Priority.TIME is expected.
        assertEquals(LoadConfig.Priority.TIME, unit.getPriority());
    }
}
