/*
 * Detects the first time an ad view is really seen on screen, and attaches click listeners to ad
 * views. checkImpression puts a zero-size probe view into the ad container. The probe's window
 * visibility changes drive a main-thread handler, which checks isViewVisible every 100 ms until
 * the container passes the position, alpha and screen-lock checks. It then fires onImpression once
 * per checkImpression call. The handler, listener, impressed flag and container are shared by
 * these steps, and destroy only stops the checking.
 */
package com.we.sdk.core.api.ad.interaction;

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

/**
 * Tool to check whether the ad is displayed,
 * or whether the ad is clicked.
 */
public class InteractionChecker {

    /**
     * Supplies the display metrics and system services for the visibility check; if it is null, no
     * impression is ever reported.
     */
    private Context context;

    private ImpressionListener impressionListener;
    /**
     * Reset by each checkImpression and set by the first successful check, so onImpression fires
     * at most once per checkImpression.
     */
    private boolean impressed;

    private Handler handler;

    /**
     * Read only by the handler; once it is true, queued checks return without checking again.
     */
    private boolean destroyed;

    /**
     * The view that isViewVisible measures; each checkImpression replaces it, so one checker
     * tracks only the latest container.
     */
    private ViewGroup container;

    private final String tag = "InteractionChecker";

    public InteractionChecker(Context context) {
        this.context = context;
        // The handler is built on the main looper, so checks run on the main thread whichever
        // thread creates the checker.
        handler = new InnerHandler(this);
    }

    /**
     * Monitor display
     *
     * @param impressionView       The view to be monitored
     * @param impressionListener   Display event listener
     */
    public void checkImpression(final ViewGroup impressionView, final ImpressionListener impressionListener) {

        // Null input is ignored silently, and any earlier container and listener stay in place.
        if (impressionView == null || impressionListener == null) {
            return;
        }

        this.impressed = false;
        this.container = impressionView;
        this.impressionListener = impressionListener;

        WindowVisibilityListener windowVisibilityListener = new WindowVisibilityListener() {
            @Override
            public void onWindowVisibilityChanged(int windowVisibility) {
                // Becoming visible clears any queued check and posts a new one at once, so
                // repeated visibility events never start parallel checking loops.
                if (windowVisibility == View.VISIBLE) {
                    LogUtil.d(tag, "View Is Visible, Check Impression");
                    if (handler != null) {
                        handler.removeMessages(1 << 12);
                        handler.sendEmptyMessageDelayed(1 << 12, 0);
                    }

                    if (InteractionChecker.this.impressionListener != null) {
                        InteractionChecker.this.impressionListener.onVisible();
                    }
                } else {
                    // Hiding cancels the pending check; checking starts again only on the next
                    // VISIBLE event.
                    LogUtil.d(tag, "View Is Hiden");
                    if (handler != null) {
                        handler.removeMessages(1 << 12);
                    }

                    if (InteractionChecker.this.impressionListener != null) {
                        InteractionChecker.this.impressionListener.onHiden();
                    }
                }
            }
        };

        CheckWindowVisibilityView checkWindowVisibilityView = new CheckWindowVisibilityView(impressionView
                .getContext(), windowVisibilityListener);

        // Only the first probe found is removed, so calling again on the same container replaces
        // the earlier probe instead of adding a second one whose listener would also fire.
        View oldCheckWindowVisibilityView = null;
        int childCount = impressionView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View tmpView = impressionView.getChildAt(i);

            if (tmpView instanceof CheckWindowVisibilityView) {
                oldCheckWindowVisibilityView = tmpView;
                break;
            }
        }

        if (oldCheckWindowVisibilityView != null) {
            impressionView.removeView(oldCheckWindowVisibilityView);
        }

        // The zero-by-zero size takes no space in the layout, but the probe still gets window
        // visibility callbacks.
        impressionView.addView(checkWindowVisibilityView, new ViewGroup.LayoutParams(0, 0));
    }

    private class CheckWindowVisibilityView extends View {

        private WindowVisibilityListener listener;

        public CheckWindowVisibilityView(Context context, WindowVisibilityListener listener) {
            super(context);
            this.listener = listener;
        }

        /**
         * The framework calls this when the visibility of the view's window changes; the value
         * goes unchanged to the listener built in checkImpression.
         */
        @Override
        protected void onWindowVisibilityChanged(int visibility) {

            LogUtil.d(tag, "onWindowVisibilityChanged: " + visibility);

            super.onWindowVisibilityChanged(visibility);

            if (listener != null) {
                listener.onWindowVisibilityChanged(visibility);
            }
        }
    }

    private interface WindowVisibilityListener {
        void onWindowVisibilityChanged(int visibility);
    }

    /**
     * Monitor click events
     *
     * @param mainView         The main view to set the click listener on
     * @param interactiveViews Other views to set the click listener on
     * @param listener         click listener
     */
    public void checkClick(final View mainView, final List<View> interactiveViews, View.OnClickListener listener) {

        // Main View
        checkClick(mainView, listener);

        // Other Views
        if (interactiveViews == null || interactiveViews.isEmpty()) {
            return;
        }

        // Each extra view is walked recursively like the main view; a view that is also inside the
        // main view's tree just gets the same listener set again.
        for (View itemView : interactiveViews) {
            checkClick(itemView, listener);
        }
    }


    /**
     * Recursively set the onClickListener on the incoming view and all of its subviews
     *
     * @param view     The view to add a click event
     * @param listener The click event listener
     */
    public void checkClick(final View view, View.OnClickListener listener) {
        if (view == null || listener == null) {
            return;
        }

        // A ViewGroup gets the listener itself, and so does every descendant, replacing any
        // listener they had, so a tap anywhere in the tree reaches this listener.
        if (view instanceof ViewGroup) {
            view.setOnClickListener(listener);
            ViewGroup viewGroup = (ViewGroup) view;
            int count = viewGroup.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = viewGroup.getChildAt(i);
                checkClick(child, listener);
            }
        } else {
            view.setOnClickListener(listener);
        }
    }

    /**
     * Static, holding only a weak reference, so delayed messages do not keep the checker, its
     * context or its views alive; once the checker is collected, messages do nothing.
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
            final InteractionChecker checker = checkerRef.get();
            if (checker == null) {
                return;
            }

            // 1 << 12 (4096) is the only message code this handler acts on.
            if (msg.what == 1 << 12) {

                if (checker.destroyed) {
                    return;
                }

                LogUtil.d(checker.tag, "Check Impression");

                // If visible, the impression is reported once; if not, it checks again in 100 ms.
                // After the first impression no further message is queued, so checking ends.
                if (checker.isViewVisible()) {
                    LogUtil.d(checker.tag, "Is Impressed");
                    if (checker.impressed) {
                        LogUtil.d(checker.tag, "Has Impressed");
                    } else {
                        LogUtil.d(checker.tag, "First Impressed");
                        checker.impressed = true;

                        if (checker.impressionListener != null) {
                            checker.impressionListener.onImpression();
                        }
                    }

                } else {
                    LogUtil.d(checker.tag, "Not Impressed, Check Impression Delay");
                    sendEmptyMessageDelayed(1 << 12, 100);
                }
            }
        }
    }

    /**
     * @return Get the displayed state of the ad,
     * <p>
     * 1.The context and the ad view are set
     * 2.The parent of the view is not empty
     * 3.The view is visible
     * 4.The alpha of the view must not be less than 0.9f
     * 5.The view must be horizontally on screen and not more than 99% vertically off screen
     * 6.The screen is on and not locked
     */
    private boolean isViewVisible() {
        if (context == null) {
            return false;
        }

        if (container == null) {
            return false;
        }

        if (container.getParent() == null) {
            return false;
        }

        if (container.getVisibility() != View.VISIBLE) {
            return false;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Alpha exists only from API 11, so older devices skip this check; 0.9 or more counts
            // as shown.
            if (container.getAlpha() < 0.90f) {
                return false;
            }
        }

        int width = container.getWidth();
        int height = container.getHeight();
        int location[] = new int[2];

        try {
            container.getLocationOnScreen(location);
        } catch (NullPointerException ignored) {
            return false;
        }

        // The view must fit fully across the screen width: a width of 300 at x 800 on a 1080 px
        // screen gives 1080 - 800 = 280 < 300, so it fails, and any negative x fails too.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        // Horizontally off screen
        if (location[0] < 0 || dm.widthPixels - location[0] < width) {
            return false;
        }

        // Up to 99% of the height may be vertically off screen
        int miniHeight = (int) (height * 99d / 100d);
        // miniHeight is 99% of the height: a height of 200 gives 198, so a top y of -199 fails
        // while -150 passes.
        if (location[1] < 0 && Math.abs(location[1]) > miniHeight) {
            return false;
        }
        // The same limit applies at the bottom: on a 1920 px screen with a height of 200, y 1722
        // overflows by 2 and passes, while y 1920 overflows by 200 and fails.
        if (location[1] + height - dm.heightPixels > miniHeight) {
            return false;
        }

        // A correct position is not enough; a screen that is off or locked also counts as not
        // visible.
        return isScreenUnlocked();
    }

    /**
     * Checks that the screen is on and not locked
     */
    private boolean isScreenUnlocked() {
        // Any Exception or Error from the system services counts as not visible instead of
        // escaping into the handler.
        try {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (powerManager != null && !powerManager.isScreenOn()) {
                return false;
            }

            KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            if (keyguardManager != null && keyguardManager.inKeyguardRestrictedInputMode()) {
                return false;
            }

        } catch (Exception ignored) {
            return false;
        } catch (Error ignored) {
            return false;
        }

        return true;
    }

    /**
     * Only stops the checking; the probe view stays in the container, and onVisible and onHiden
     * still reach the listener.
     */
    public void destroy() {
        this.destroyed = true;
    }

}
