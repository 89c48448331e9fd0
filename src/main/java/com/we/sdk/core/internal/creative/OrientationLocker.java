/*
 * Locks an activity to the orientation an ad asks for; UNDEFINED leaves the activity as it is.
 */
package com.we.sdk.core.internal.creative;

import android.app.Activity;
import android.content.pm.ActivityInfo;

public class OrientationLocker {

    public static void lock(Activity activity, Orientation orientation) {
        if (orientation == Orientation.PORTRAIT) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (orientation == Orientation.LANDSCAPE) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }
}
