package com.we.sdk.core.internal.loader;

import static com.we.sdk.core.internal.loader.StandInWaterfall.item;
import static com.we.sdk.core.internal.loader.StandInWaterfall.settle;
import static com.we.sdk.core.internal.loader.StandInWaterfall.unit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.we.sdk.core.api.WeAdLoader;
import com.we.sdk.core.api.ad.BannerAdView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J7: a Unity game's banner, shown over the activity in a popup. */
@RunWith(RobolectricTestRunner.class)
public class UnityBannerTest {
    private StandInWaterfall waterfall;

    @After
    public void tearDown() {
        waterfall.stop();
    }

    @Test
    public void unityBannerShowsHidesAndShowsAgain() throws Exception {
        waterfall = new StandInWaterfall(unit("ub", 1, 1, 15, 1800, item("banner", TestBanner.class.getName(), 1, 1, "{}")));
        StandInWaterfall.Listener listener = new StandInWaterfall.Listener();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BannerAdView banner = WeAdLoader.getBanner(activity, "ub");
        banner.setAdListener(listener);
        banner.loadAdUnity();
        assertTrue(settle(() -> listener.calls.contains("loaded"), 10000));
        banner.showUnity(8);
        shadowOf(Looper.getMainLooper()).idle();

        PopupWindow popup = shadowOf(waterfall.app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View view = popup.getContentView();
        assertEquals("banner", ((TextView) view).getText().toString());
        banner.hideUnity();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, view.getVisibility());
        banner.showUnity(8);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, view.getVisibility());
    }
}
