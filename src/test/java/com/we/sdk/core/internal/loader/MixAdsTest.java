/*
 * Checks that one native line item reaches the screen through both mix formats: as a view placed
 * in a slot, and inside MixFullAdActivity. setUp serves two units, "mv" and "mf", that carry the
 * same item, and tearDown destroys every ad and stops the server. Each test waits for "loaded" on
 * the shared listener before it shows anything, then reads the title TextView out of whatever
 * holds the ad.
 */
package com.we.sdk.core.internal.loader;

import static com.we.sdk.TestHelper.settle;
import static com.we.sdk.TestHelper.startedActivity;
import static com.we.sdk.core.internal.loader.StandInWaterfall.item;
import static com.we.sdk.core.internal.loader.StandInWaterfall.unit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.we.sdk.R;
import com.we.sdk.core.api.WeAdLoader;
import com.we.sdk.core.api.ad.mixfull.MixFullAdActivity;
import com.we.sdk.core.api.ad.nativead.layout.NativeAdLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A native line item loads into a mix view slot and into the mix full-screen activity. */
@RunWith(RobolectricTestRunner.class)
public class MixAdsTest {
    /**
     * The item's params hold a "native" object, and both tests expect its title, "Mixed title", to
     * end up in the bound layout.
     */
    private static final String NATIVE = item("native", "com.we.sdk.mediation.nativead.CreativeNative", 1, 1,
            "{\"native\":{\"title\":\"Mixed title\",\"cta\":\"Open\"}}");

    private StandInWaterfall waterfall;
    private final StandInWaterfall.Listener listener = new StandInWaterfall.Listener();

    @Before
    public void setUp() throws Exception {
        // Per unit(): parallel 1, TIME priority (1), request_timeout 15 s and cache_timeout 1800
        // s, so neither ad expires during a test.
        waterfall = new StandInWaterfall(unit("mv", 1, 1, 15, 1800, NATIVE), unit("mf", 1, 1, 15, 1800, NATIVE));
    }

    @After
    public void tearDown() {
        waterfall.stop();
    }

    /**
     * Looks the title up by R.id.textview_title under root. If the layout has no such view, this
     * ends in a NullPointerException.
     */
    private static String title(android.view.View root) {
        return ((TextView) root.findViewById(R.id.textview_title)).getText().toString();
    }

    @Test
    public void mixViewShowsItsAdInTheSlot() throws Exception {
        // The mix view ad loads with a set-up Activity as its context, while the full-screen ad
        // below loads with the application.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout slot = new FrameLayout(activity);
        WeAdLoader.loadMixViewAd(activity, "mv", NativeAdLayout.getMediumLayout(), listener);
        assertTrue(settle(() -> listener.list.contains("loaded"), 10000));
        WeAdLoader.showMixViewAd("mv", slot);
        // The title is found through the slot, so this passes only if showMixViewAd put the ad's
        // layout inside it.
        assertEquals("Mixed title", title(slot));
    }

    @Test
    public void mixFullScreenShowsItsAdInItsActivity() throws Exception {
        WeAdLoader.loadMixFullScreenAd(waterfall.app, "mf", NativeAdLayout.getLargeLayout1(), listener);
        assertTrue(settle(() -> listener.list.contains("loaded"), 10000));
        WeAdLoader.showMixFullScreenAd("mf");
        Activity shown = startedActivity(MixFullAdActivity.class).get();
        // The ad's views sit under R.id.layout_adview in the started activity.
        assertEquals("Mixed title", title(shown.findViewById(R.id.layout_adview)));
    }
}
