package com.we.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.we.sdk.core.api.ad.RewardedVideoAd;
import com.we.sdk.core.api.listener.AdError;
import com.we.sdk.core.api.listener.SimpleRewardedVideoAdListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

/** The tests' shared part of the Android host: waiting on the main thread, windows, pages, started activities, callbacks. */
public final class TestHelper {
    private TestHelper() {
    }

    /** Runs the main thread (100 ms of its clock a step), and lets the SDK's threads work, until done or timeoutMs. */
    public static boolean settle(BooleanSupplier done, long timeoutMs) throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) return false;
            step();
        }
        return true;
    }

    private static void step() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Thread.sleep(20);
    }

    /** Settles until the supplier gives a value (10 s at most), and asserts that it did. */
    public static <T> T poll(String what, Callable<T> supplier) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        T value;
        while ((value = supplier.call()) == null && System.currentTimeMillis() < deadline) {
            step();
        }
        assertNotNull(what, value);
        return value;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The window manager's part, which Robolectric leaves out: the activity's window becomes visible. */
    public static void showWindow(Activity activity) {
        activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        idle();
    }

    /** A slot in a visible activity, as a game gives it to the SDK. */
    public static FrameLayout showSlot() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout slot = new FrameLayout(activity);
        activity.setContentView(slot);
        showWindow(activity);
        return slot;
    }

    /** Plays the browser engine's part: the page has loaded. */
    public static void finishPageLoad(WebView view) {
        assertNotNull("the ad's web view", view);
        shadowOf(view).getWebViewClient().onPageFinished(view, "about:blank");
    }

    /** The activity the ad started, created and shown as the system would. */
    public static <A extends Activity> ActivityController<A> startedActivity(Class<A> type) {
        idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** The first object of the type reachable from root through the SDK's own objects' fields (the SDK keeps its views to itself). */
    public static <T> T find(Object root, Class<T> type, int depth) {
        if (type.isInstance(root)) return type.cast(root);
        if (root == null || depth == 0) return null;
        if (root instanceof Map) root = ((Map<?, ?>) root).values();
        if (root instanceof Collection) {
            for (Object item : (Collection<?>) root) {
                T found = find(item, type, depth - 1);
                if (found != null) return found;
            }
            return null;
        }
        for (Class<?> c = root.getClass(); c != null && c.getName().startsWith("com.we.sdk"); c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.getType().isPrimitive() || Modifier.isStatic(field.getModifiers())) continue;
                field.setAccessible(true);
                try {
                    T found = find(field.get(root), type, depth - 1);
                    if (found != null) return found;
                } catch (IllegalAccessException e) {
                    throw new AssertionError(e);
                }
            }
        }
        return null;
    }

    /** Records the listener callbacks in order. */
    public static class Events extends SimpleRewardedVideoAdListener {
        public final List<String> list = Collections.synchronizedList(new ArrayList<String>());

        @Override public void onAdLoaded() { list.add("loaded"); }
        @Override public void onAdFailedToLoad(AdError error) { list.add("failed " + error); }
        @Override public void onAdShown() { list.add("shown"); }
        @Override public void onAdClicked() { list.add("clicked"); }
        @Override public void onAdClosed() { list.add("closed"); }
        @Override public void onVideoStarted() { list.add("started"); }
        @Override public void onVideoCompleted() { list.add("completed"); }
        @Override public void onRewarded(RewardedVideoAd.RewardItem item) { list.add("rewarded"); }

        /** Settles until a callback starting with event arrived (10 s at most), and asserts that it did. */
        public void await(String event) throws Exception {
            boolean arrived = settle(() -> {
                synchronized (list) {
                    return list.stream().anyMatch(e -> e.startsWith(event));
                }
            }, 10000);
            assertTrue(event + " in " + list, arrived);
        }
    }
}
