/*
 * Asks the test-splash unit for a landscape Unity splash and takes the
 * UnitySplashLandscapeActivity that this starts. It waits for a view in that activity's
 * layout_container, shows the window and runs three seconds of main-looper time, then expects the
 * activity to be finishing.
 */
package com.we.sdk.core.api.ad.splash;

import static com.we.sdk.TestHelper.showWindow;
import static com.we.sdk.TestHelper.startedActivity;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import com.we.sdk.R;
import com.we.sdk.core.api.WeAdLoader;
import com.we.sdk.core.api.ad.StandInNetworks;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** SplashAd.showUnity starts the splash activity, which loads its splash and finishes after it closes. */
@RunWith(RobolectricTestRunner.class)
public class UnitySplashActivityTest {
    @Rule
    public final StandInNetworks host = new StandInNetworks();

    @Test
    public void finishesAfterItsSplashCloses() throws Exception {
        WeAdLoader.getSplashAd(host.activity, "test-splash").showUnity(SplashOrientation.LANDSCAPE);
        // LANDSCAPE is expected to start the landscape subclass, which is read through its
        // UnitySplashActivity type.
        UnitySplashActivity activity = startedActivity(UnitySplashLandscapeActivity.class).get();
        ViewGroup container = activity.findViewById(R.id.layout_container);
        // host.await gives the splash up to 10000 ms to arrive and fails with the recorded events
        // if it does not.
        host.await("splash in the activity", () -> container.getChildCount() > 0);
        showWindow(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(activity.isFinishing());
    }
}
