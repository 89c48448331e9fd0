/*
 * Detects when an ad container is really on screen and reports impressions, and spreads one click
 * listener over view trees. registerForImpression adds a zero-sized probe child whose
 * window-visibility changes start or cancel polling on a main-looper handler. Each poll runs
 * checkVisibility and either reports onImpression (true the first time since registration, false
 * afterwards) or retries 100 ms later. A hidden window cancels polling and fires onHide. The
 * impressed flag, container and listener are shared between the probe callback and the handler,
 * all on the main thread.
 */
package com.we.sdk.core.api.ad.nativeinteraction;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.we.sdk.core.api.utils.LogUtil;

import java.lang.ref.WeakReference;
import java.util.List;

@Deprecated
public class InteractionChecker {
    private final String TAG =  "InteractionChecker";
    private boolean impressed;
    private Context context;
    private ViewGroup container;

    private ImpressionListener impressionListener;
    private boolean destroyed;
    private Handler handler;

    /**
     * Holds the checker only weakly, so queued delayed messages do not keep it reachable; a
     * collected checker makes the message a no-op.
     */
    private static class InnerHandler extends Handler {
        private WeakReference<InteractionChecker> checkerRef;

        InnerHandler(InteractionChecker checker) {
            super(Looper.getMainLooper());
            checkerRef = new WeakReference<>(checker);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            InteractionChecker checker = checkerRef.get();
            if (null == checker) {
                return;
            }
            // Once destroy has run, a poll is dropped here and not rescheduled, which ends the
            // polling loop.
            if (msg.what == 0x1000 && !checker.destroyed) {
                LogUtil.d(checker.TAG, "Check Impression");
                if (checker.checkVisibility()) {
                    LogUtil.d(checker.TAG, "Is Impressed");
                    // impressed stays true until the next registerForImpression, so only the first
                    // successful check per registration reports true.
                    if (checker.impressed) {
                        if (checker.impressionListener != null) {
                            checker.impressionListener.onImpression(false);
                        }
                    } else {
                        checker.impressed = true;
                        if (checker.impressionListener != null) {
                            checker.impressionListener.onImpression(true);
                        }
                    }
                } else {
                    LogUtil.d(checker.TAG, "Not Impressed, Check Impression Delay");
                    // A success does not reschedule; after one impression the next check happens
                    // only when the window becomes visible again.
                    sendEmptyMessageDelayed(0x1000, 100);
                }
            }
        }
    }

    public InteractionChecker(Context context) {
        this.context = context;

        this.handler = new InnerHandler(this);
    }

    public void registerForImpression(ViewGroup container, ImpressionListener impressionListener) {
        if (null == container) {
            return;
        }

        if (null == impressionListener) {
            return;
        }

        // Reset so a newly registered container gets its own first-impression callback.
        this.impressed = false;
        this.container = container;
        this.impressionListener = impressionListener;

        View checkWindowVisibilityView = new CheckWindowVisibilityView(container.getContext(), new WindowVisibilityListener() {
            @Override
            public void onWindowVisibilityChanged(int v) {
                if (v == View.VISIBLE) {
                    LogUtil.d(TAG, "View Is Visible, Check Impression");
                    if (handler != null) {
                        // Clearing pending polls first keeps repeated visible events from running
                        // several polling loops at once.
                        handler.removeMessages(0x1000);
                        handler.sendEmptyMessageDelayed(0x1000, 0);
                    }
                } else {
                    LogUtil.d(TAG, "View Is Not Visible");
                    if (handler != null) {
                        handler.removeMessages(0x1000);
                    }
                    if (InteractionChecker.this.impressionListener != null) {
                        InteractionChecker.this.impressionListener.onHide();
                    }
                }
            }
        });
        
        // remove existing CheckWindowVisibilityView
        View oldView = null;
        // Each registration removes the previous probe before adding its own, so at most one probe
        // exists and the first match is enough.
        for (int i = 0, count = container.getChildCount(); i < count; i++) {
            View v = container.getChildAt(i);
            if (v instanceof CheckWindowVisibilityView) {
                oldView = v;
                break;
            }
        }
        if (null != oldView) {
            container.removeView(oldView);
        }
        // Zero size keeps the probe out of the layout; it exists only to receive window-visibility
        // callbacks.
        container.addView(checkWindowVisibilityView, new ViewGroup.LayoutParams(0, 0));
    }

    public void registerForClick(View clickView, List<View> assetViews, View.OnClickListener onClickListener) {
        registerForClick(clickView, onClickListener);
        if (assetViews != null && !assetViews.isEmpty()) {
            for (View view : assetViews) {
                registerForClick(view, onClickListener);
            }
        }
    }

    public void registerForClick(View view, View.OnClickListener onClickListener) {

        if (null == view) {
            return;
        }

        if (null == onClickListener) {
            return;
        }

        // Sets the listener on the group itself and recursively on every descendant, so a tap
        // anywhere in the tree reaches it.
        if (view instanceof  ViewGroup) {
            view.setOnClickListener(onClickListener);
            ViewGroup group = (ViewGroup) view;
            for (int i = 0, count = group.getChildCount(); i < count; i++) {
                View v = group.getChildAt(i);
                registerForClick(v, onClickListener);
            }
        } else {
            view.setOnClickListener(onClickListener);
        }
    }

    private boolean checkVisibility() {
        // check context instance
        if (null == context) {
            return false;
        }

        // check viewGroup instance
        if (null == container) {
            return false;
        }

        if (null == container.getParent()) {
            return false;
        }

        // check visibility
        if (container.getVisibility() != View.VISIBLE) {
            return false;
        }

        // check view alpha
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Alpha below 0.9 is treated as not visible.
            if (container.getAlpha() < 0.9f) {
                return false;
            }
        }

        int width = container.getWidth();
        int height = container.getHeight();

        int[] location = new int[2];
        try {
            container.getLocationOnScreen(location);
        } catch (NullPointerException e) {
            // A failed location lookup counts as not visible rather than propagating.
            return false;
        }

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        // check view position
        if (location[0] < 0) {
            return false;
        }

        // The full width must fit: screen 1080, x 600, width 500 leaves 480 < 500, so not visible.
        if (metrics.widthPixels - location[0] < width) {
            return false;
        }

        // Vertically, up to 99% may be off screen: height 200 gives limit 198, so top at -150
        // passes and -199 fails.
        int limit = (int) ( height * 99.0 / 100.0 );
        if (location[1] < 0 && Math.abs(location[1]) > limit) {
            return false;
        }

        // Same rule at the bottom: screen 1920, y 1900, height 200 overflows by 180, which is
        // within 198.
        if (location[1] + height - metrics.heightPixels > limit) {
            return false;
        }

        // check if screen is on and device is not locked
        return isScreenOnAndUnlocked();
    }

    /**
     * Any exception or error while querying the power or keyguard service is treated as not
     * visible.
     */
    private boolean isScreenOnAndUnlocked() {
        boolean locked;
        try {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (!powerManager.isScreenOn()) {
                return false;
            }

            KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            locked = keyguardManager.inKeyguardRestrictedInputMode();
        } catch (Exception e) {
            return false;
        } catch (Error e) {
            return false;
        }
        return !locked;
    }

    /**
     * Only sets the flag that the handler checks; the probe view and listener stay in place.
     */
    public void destroy() {
        this.destroyed = true;
    }

    private class CheckWindowVisibilityView extends View {
        private WindowVisibilityListener listener;
        
        public CheckWindowVisibilityView(Context context, WindowVisibilityListener listener) {
            super(context);
            this.listener = listener;
        }

        @Override
        protected void onWindowVisibilityChanged(int visibility) {
            LogUtil.d(TAG, "onWindowVisibilityChanged: " + visibility);
            super.onWindowVisibilityChanged(visibility);
            if (listener != null) {
                listener.onWindowVisibilityChanged(visibility);
            }
        }
    }

    private interface WindowVisibilityListener {
        void onWindowVisibilityChanged(int visibility);
    }


}
