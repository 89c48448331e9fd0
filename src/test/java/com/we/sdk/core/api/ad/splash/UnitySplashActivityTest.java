package com.we.sdk.core.api.ad.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.we.sdk.R;
import com.we.sdk.core.api.WeAdLoader;
import com.we.sdk.core.api.ad.StandInNetworks;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** J12: SplashAd.showUnity starts the splash activity, which loads its splash and finishes after it closes. */
@RunWith(RobolectricTestRunner.class)
public class UnitySplashActivityTest {
    @Rule
    public final StandInNetworks host = new StandInNetworks();

    @Test
    public void finishesAfterItsSplashCloses() throws Exception {
        WeAdLoader.getSplashAd(host.activity, "test-splash").showUnity(SplashOrientation.LANDSCAPE);
        Intent started = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(UnitySplashLandscapeActivity.class.getName(), started.getComponent().getClassName());

        UnitySplashActivity activity = Robolectric.buildActivity(UnitySplashLandscapeActivity.class, started).setup().get();
        ViewGroup container = activity.findViewById(R.id.layout_container);
        host.await("splash in the activity", () -> container.getChildCount() > 0);
        StandInNetworks.showWindow(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(activity.isFinishing());
    }
}
