package com.we.sdk.core.api.utils;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Utility class for manipulating views.
 */
public class ViewUtil {
    private final static AtomicInteger nextViewId = new AtomicInteger(1);
    private static final int MAX_ID = 0x00FFFFFF;

    /**
     * Generates and returns a new View ID.
     *
     * @return A new View ID.
     */
    public static int generateViewIdCompat() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return View.generateViewId();
        } else {
            return generateFallbackViewId();
        }
    }

    // Atomically advances the counter, wrapping back to 1 once it passes MAX_ID.
    private static int generateFallbackViewId() {
        int result;
        do {
            result = nextViewId.get();
            int newValue = result + 1;

            if (newValue > MAX_ID) {
                newValue = 1;
            }

            if (nextViewId.compareAndSet(result, newValue)) {
                break;
            }
        } while (true);

        return result;
    }

    /**
     * Removes the view from its parent if the parent is a ViewGroup.
     *
     * @param view The view to remove from its parent.
     */
    public static void removeFromParent(View view) {
        ViewParent parent = view.getParent();
        if (parent != null && parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
    }

}
