/*
 * Runs the current InteractionChecker and the deprecated one from the nativeinteraction package
 * through the same steps. A FrameLayout with one TextView is set as an activity's content,
 * registered for impression and click, the window is shown and the child is clicked. Both tests
 * record into the events list, and JUnit makes a new test object for each method, so neither sees
 * the other's entries.
 */
package com.we.sdk.core.api.ad.interaction;

import static com.we.sdk.TestHelper.showWindow;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Both view checkers report an impression of a visible ad view and a click inside it. */
@RunWith(RobolectricTestRunner.class)
public class InteractionCheckerTest {

    /**
     * The listeners add entries in the order they fire, and each test compares that order.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * The child gives the test something inside the ad to click. Setting the ad as content
     * attaches it, so it can become visible once the window is shown.
     */
    private FrameLayout adViewIn(Activity activity) {
        FrameLayout ad = new FrameLayout(activity);
        ad.addView(new TextView(activity));
        activity.setContentView(ad);
        return ad;
    }

    /**
     * One listener serves both checkers, so their click entries are identical.
     */
    private final View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            events.add("click");
        }
    };

    @Test
    public void reportsImpressionOnceAndClick() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout ad = adViewIn(activity);
        InteractionChecker checker = new InteractionChecker(activity);
        checker.checkImpression(ad, new SimpleImpressionListener() {
            @Override
            public void onImpression() {
                events.add("impression");
            }
        });
        checker.checkClick(ad, click);
        // The view can only be seen after the window is shown; the expected list puts the
        // impression before the click.
        showWindow(activity);
        // The click lands on the child, not on the registered view itself.
        ad.getChildAt(0).performClick();

        assertEquals(List.of("impression", "click"), events);
    }

    @Test
    @SuppressWarnings("deprecation")
    public void deprecatedCheckerReportsFirstImpressionAndClick() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout ad = adViewIn(activity);
        com.we.sdk.core.api.ad.nativeinteraction.InteractionChecker checker =
                new com.we.sdk.core.api.ad.nativeinteraction.InteractionChecker(activity);
        // This listener also has onHide, but no hide entry is expected; the impression must arrive
        // flagged as the first.
        checker.registerForImpression(ad, new com.we.sdk.core.api.ad.nativeinteraction.ImpressionListener() {
            @Override
            public void onImpression(boolean isFirstImpression) {
                events.add("impression " + isFirstImpression);
            }

            @Override
            public void onHide() {
                events.add("hide");
            }
        });
        checker.registerForClick(ad, click);
        showWindow(activity);
        ad.getChildAt(0).performClick();

        assertEquals(List.of("impression true", "click"), events);
    }
}
