package com.we.sdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.we.sdk.core.api.WeSdk;
import com.we.sdk.standin.StandInAdServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.List;

/**
 * The host's part of the example (the start, see README): starts the stand-in ad server with
 * example-config.json, runs ExampleActivity under Robolectric twice, with a crash in between (the
 * second launch sends the crash report; a release would clear it), releases the SDK as a game does
 * on exit, and prints the callbacks it saw and what the server received. Not a test: its name keeps
 * it out of the CI suite.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ExampleRun.LoadingWebView.class)
public class ExampleRun {

    /** The device's web engine, which Robolectric leaves out: each page a web view is given loads. */
    @Implements(WebView.class)
    public static class LoadingWebView extends ShadowWebView {
        @Implementation
        @Override
        protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
            performSuccessfulPageLoadClientCallbacks();
            super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        }

        @Implementation
        @Override
        protected void loadUrl(String url) {
            performSuccessfulPageLoadClientCallbacks();
            super.loadUrl(url);
        }
    }

    @Test
    public void run() throws Exception {
        StandInAdServer server = StandInAdServer.start(StandInAdServer.resource("/example-config.json"));
        try {
            launch(server, 1);
            crashInTheGame();
            launch(server, 2);
            WeSdk.getDefault().release();
        } finally {
            server.stop();
        }
    }

    private static void launch(StandInAdServer server, int run) throws Exception {
        int before = server.received().size();
        ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).setup();
        showWindow(controller.get());
        settle(8000);
        // the Unity banner's popup is a window of its own, made visible the same way
        PopupWindow unityBanner = shadowOf(controller.get().getApplication()).getLatestPopupWindow();
        if (unityBanner != null && unityBanner.isShowing()) {
            unityBanner.getContentView().getRootView().getViewRootImpl().dispatchAppVisibility(true);
        }
        System.out.println("== run " + run + ": activities the example started");
        Intent started;
        while ((started = shadowOf(controller.get()).getNextStartedActivity()) != null) {
            Activity activity = Robolectric.buildActivity(
                    Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
            showWindow(activity);
            settle(5000);
            System.out.println("  " + activity.getClass().getSimpleName() + (activity.isFinishing() ? ": finished" : ": open"));
        }
        System.out.println("== run " + run + ": callbacks");
        for (String line : controller.get().callbacks) {
            System.out.println("  " + line);
        }
        controller.pause().stop().destroy();
        settle(500);
        System.out.println("== run " + run + ": the stand-in ad server received");
        List<StandInAdServer.Recorded> received = server.received();
        for (StandInAdServer.Recorded request : received.subList(before, received.size())) {
            System.out.println("  " + request);
        }
    }

    /** The window manager's part, which Robolectric leaves out: the activity's window becomes visible. */
    private static void showWindow(Activity activity) {
        activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
    }

    /**
     * A game's task that throws on the SDK's main-thread queue (postMessage), so that the trace holds
     * the SDK's MainThreadExecutor. The host plays Android's runtime: what the main looper threw goes
     * to the default uncaught-exception handler, and the SDK keeps a report for the next start.
     */
    private static void crashInTheGame() {
        WeSdk.getDefault().postMessage(new Runnable() {
            @Override
            public void run() {
                throw new IllegalStateException("example crash");
            }
        }, false, 0);
        try {
            shadowOf(Looper.getMainLooper()).idle();
        } catch (IllegalStateException crash) {
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        }
        System.out.println("== a game's task crashed on the SDK's main-thread queue (IllegalStateException in MainThreadExecutor)");
    }

    /** Lets the SDK's background work and the main thread's messages run for a while. */
    private static void settle(long millis) throws InterruptedException {
        long deadline = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }
}
