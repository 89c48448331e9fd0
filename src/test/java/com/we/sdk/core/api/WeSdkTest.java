/*
 * Tests the process-wide WeSdk against a local StandInAdServer: initialize's requests and stored
 * hosts, switching between stored hosts that cannot be reached, the main-thread and background
 * task queue, release clearing stored reports, and crash and track reports saved to disk being
 * sent and deleted at the next initialize. Each test starts with a fresh main-thread queue and a
 * server that serves an empty config. Several tests call initialize twice, the second call playing
 * the app's next launch.
 */
package com.we.sdk.core.api;

import static com.we.sdk.TestHelper.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.we.sdk.core.common.crash.CrashFileStore;
import com.we.sdk.core.common.crash.CrashLogWriter;
import com.we.sdk.core.common.http.log.track.TrackFileStore;
import com.we.sdk.core.http2.log.LogFileWriter;
import com.we.sdk.core.internal.framework.IFramework;
import com.we.sdk.core.internal.utils.CrashHandler;
import com.we.sdk.core.internal.utils.MainThreadExecutor;
import com.we.sdk.core.internal.utils.SdkApi;
import com.we.sdk.core.internal.utils.SpUtil;
import com.we.sdk.standin.StandInAdServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WeSdkTest {
    private StandInAdServer server;
    private Application app;
    /**
     * WeSdk.getDefault() is shared by the whole process, so state one test leaves in it reaches
     * the next; setUp resets its queue for that reason.
     */
    private IFramework sdk = WeSdk.getDefault();

    @Before
    public void setUp() throws Exception {
        // Robolectric empties the main looper after each test, so a task the SDK's main-thread
        // queue still held from an earlier test would never be scheduled: start with a fresh queue.
        Field framework = WeSdkProxy.class.getDeclaredField("framework");
        framework.setAccessible(true);
        Field queue = WeSdk.class.getDeclaredField("messageQueue");
        queue.setAccessible(true);
        // The proxy wraps a WeSdk whose messageQueue field is given a new MainThreadExecutor, so
        // tasks posted from here on go to an empty queue.
        queue.set(framework.get(sdk), new MainThreadExecutor());
        // The server serves an empty JSON object as the config and records each request for
        // awaitRequest.
        server = StandInAdServer.start("{}");
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // The SDK's idle-posted tasks run one per idle turn of the main looper, i.e. after a message.
    private static void runMainIdleTasks() {
        // Each round posts an empty message and idles, giving the looper one idle turn after it,
        // so up to ten pending idle tasks run.
        for (int i = 0; i < 10; i++) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                }
            });
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void initialize() {
        // Builds the configuration with app id test-app; a second call in a test plays the next
        // launch of the app.
        sdk.initialize(app, new WeSdkConfiguration.Builder(app).appId("test-app").build());
    }

    @Test
    public void initializeFetchesConfigStoresHostsPreloadsAdConfigAndCapturesCrashes() throws Exception {
        try {
            // build rejects an empty app id by throwing WeSdkRuntimeException.
            new WeSdkConfiguration.Builder(app).appId("").build();
            fail("an empty app id was accepted");
        } catch (WeSdkConfiguration.WeSdkRuntimeException expected) {
        }

        initialize();

        assertTrue(sdk.isInited());
        assertEquals("test-app", sdk.getAppId());
        assertNull(sdk.getActivity()); // initialized with the application, not an activity
        // Waits up to 10 s for the config request; its query carries the app id and the stored
        // uuid as uid.
        StandInAdServer.Recorded config = server.awaitRequest("/v2/ska/skc/", 10000);
        assertNotNull(config);
        assertEquals("test-app", config.param("app_id"));
        assertEquals(SpUtil.getDefault().getString("uuid"), config.param("uid"));
        // no advertising id here; "test-app" hashes to a negative int
        long packageHash = app.getPackageName().hashCode() & 0xFFFFFFFFL;
        assertEquals((packageHash << 16) | ("test-app".hashCode() & 0xFFFFFFFFL),
                UUID.fromString(config.param("uid")).getLeastSignificantBits());
        // A medc request reaches the server as well.
        assertNotNull(server.awaitRequest("/v2/ska/medc/", 10000));
        // The track, crash and config hosts are stored in SpUtil as the server's base URL, the
        // config host as the first entry of a JSON array.
        assertEquals(server.baseUrl(), SpUtil.getDefault().getString("current_track"));
        assertEquals(server.baseUrl(), SpUtil.getDefault().getString("current_crash"));
        assertEquals(server.baseUrl(), new JSONArray(SpUtil.getDefault().getString("host_list")).getString(0));
        // initialize installs CrashHandler as the default uncaught exception handler.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
    }

    @Test
    public void unreachableStoredHostsAreSwitchedToOnceEachForConfigAndTracking() throws Exception {
        initialize();
        assertNotNull(server.awaitRequest("/v2/ska/medc/", 10000)); // the config reply is stored
        // a host that drops each connection at once: every request to it fails with a network error
        final ServerSocket dropping = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        final AtomicInteger tries = new AtomicInteger();
        // Counts each connection the dropping socket accepts; closing the socket makes accept
        // throw, which ends the thread.
        new Thread(() -> {
            while (true) {
                try (Socket socket = dropping.accept()) {
                    tries.incrementAndGet();
                } catch (IOException closed) {
                    return;
                }
            }
        }).start();
        String base = "http://127.0.0.1:" + dropping.getLocalPort();
        // Two hosts, /a and /b, both on the dropping socket, serve as the stored host list for
        // config and for tracking alike.
        String hosts = new JSONArray(Arrays.asList(base + "/a", base + "/b")).toString();
        try {
            SpUtil.getDefault().putString("host_list", hosts);
            SpUtil.getDefault().putString("current_host", base + "/a");
            SpUtil.getDefault().putString("track_list", hosts);
            SpUtil.getDefault().putString("current_track", base + "/a");

            // One config refresh and one track report, each failing on every host it tries.
            SdkApi.refreshConfig(null);
            SdkApi.reportTrack("/imp?unit=unreachable");

            // a, b, then a again, for the config and for the track
            assertTrue(settle(() -> tries.get() >= 6, 10000));
            // After six tries, a further second with no new connection shows that neither request
            // keeps cycling through the hosts.
            int settled = tries.get();
            Thread.sleep(1000);
            assertEquals(settled, tries.get());
        } finally {
            // Closes the socket even when an assertion fails, which also stops the counting
            // thread.
            dropping.close();
        }
    }

    @Test
    public void postedTasksRunOnTheirThreadAndRemovedOnesDoNot() throws Exception {
        initialize();
        runMainIdleTasks(); // initialize's own tasks
        final List<String> ran = new ArrayList<>();
        final CountDownLatch background = new CountDownLatch(1);
        Runnable removedHead = () -> ran.add("removed head");
        Runnable removedIdle = () -> ran.add("removed idle");
        Runnable removedLater = () -> ran.add("removed later");
        sdk.postMessage(removedHead, false, 100); // the head of the main-thread queue, scheduled
        sdk.postMessage(removedIdle, false, -1); // run when idle, after the task before it
        sdk.postMessage(() -> ran.add("main"), false, 800); // 800 ms after the task before it
        // A background task delayed 100 ms, removed below like the two before it.
        sdk.postMessage(removedLater, true, 100);
        // The marker counts down only when it runs off the main thread.
        sdk.postMessage(() -> {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                background.countDown();
            }
        }, true, 0);
        sdk.removeMessage(removedHead);
        sdk.removeMessage(removedIdle);
        sdk.removeMessage(removedLater);

        // 700 ms of main-thread clock: past the removed 100 ms task but short of the 800 ms main
        // task.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        // Gives the removed idle task the idle turns it would have run in.
        runMainIdleTasks();
        assertTrue(background.await(10, TimeUnit.SECONDS));
        // Real time for the removed 100 ms background task, whose thread is not driven by the main
        // looper's clock.
        Thread.sleep(200);
        // None of the removed tasks ran, and main is not yet due.
        assertEquals("[]", ran.toString());
        // 200 ms more makes 900 ms, past main's 800 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("[main]", ran.toString());
    }

    /** A task posted from a running task keeps its delay; run tasks are forgotten; a worker thread gets a queue. */
    @Test
    public void queueRunsTasksPostedFromATaskAtTheirTimeAndForgetsThem() throws Exception {
        // A queue of its own, separate from the SDK's, run by the main looper.
        final MainThreadExecutor queue = new MainThreadExecutor();
        final List<String> ran = new ArrayList<>();
        // a runs at 0 and posts b and c, due at 100 and 500 ms.
        queue.postDelayed(() -> {
            ran.add("a");
            queue.postDelayed(() -> ran.add("b"), 100);
            queue.postDelayed(() -> ran.add("c"), 500);
        }, 0);
        // At 200 ms only a and b are due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("[a, b]", ran.toString());
        // At 700 ms c, due at 500, has run too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("[a, b, c]", ran.toString());
        // The delays map holds nothing once every task has run.
        Field delays = MainThreadExecutor.class.getDeclaredField("delays");
        delays.setAccessible(true);
        assertTrue(((Map<?, ?>) delays.get(queue)).isEmpty());

        final CountDownLatch workerRan = new CountDownLatch(1);
        Thread worker = new Thread(() -> {
            // Created on a new thread that never called Looper.prepare; the task running under
            // Looper.loop shows the executor gave the thread a queue, and quitting that looper
            // lets loop return.
            new MainThreadExecutor().postDelayed(() -> {
                workerRan.countDown();
                Looper.myLooper().quit();
            }, 0);
            Looper.loop();
        });
        // A daemon, so a loop that never quits cannot keep the JVM alive.
        worker.setDaemon(true);
        worker.start();
        assertTrue(workerRan.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void releaseClearsStoredReportsAndStopsTheImageLoader() throws Exception {
        initialize();
        // A crash file and a saved track URL are on disk before release.
        CrashLogWriter.write(new ByteArrayInputStream("{}".getBytes(StandardCharsets.UTF_8)), "crash-test");
        String url = server.baseUrl() + "/track/imp?unit=release";
        LogFileWriter.write(new ByteArrayInputStream(url.getBytes(StandardCharsets.UTF_8)), url);
        // initialize started the image loader.
        assertTrue(ImageLoader.getInstance().isInited());

        sdk.release();

        assertTrue(CrashFileStore.listFiles().isEmpty());
        assertTrue(TrackFileStore.listFiles().isEmpty());
        assertFalse(ImageLoader.getInstance().isInited());
        // A crash file written after the first release is cleared by the second.
        CrashLogWriter.write(new ByteArrayInputStream("{}".getBytes(StandardCharsets.UTF_8)), "crash-again");
        sdk.release(); // a second release, with the image loader already stopped
        assertTrue(CrashFileStore.listFiles().isEmpty());
    }

    @Test
    public void crashInSdkCodeIsWrittenThenPostedAndDeletedAtTheNextInitialize() throws Exception {
        initialize();
        Throwable crash = null;
        try {
            // postMessage rejects a null task with WeSdkRuntimeException, whose stack trace
            // becomes the crash.
            sdk.postMessage(null, false, 0);
        } catch (WeSdkConfiguration.WeSdkRuntimeException e) {
            crash = e;
        }
        // Handing it to the installed handler, as for an uncaught crash, writes a crash file.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        assertFalse(CrashFileStore.listFiles().isEmpty());

        // The next initialize, with its idle tasks run, posts the stored crash.
        initialize();
        runMainIdleTasks();

        StandInAdServer.Recorded report = server.awaitRequest("/v2/crash/crash", 10000);
        assertNotNull(report);
        assertEquals("POST", report.method);
        // The body holds the stack trace, with the throwing frame, and the app id as JSON.
        assertTrue(report.body.contains("WeSdkProxy.postMessage"));
        assertTrue(report.body.contains("\"app_id\":\"test-app\""));
        // The crash file is deleted after the post.
        assertTrue(settle(() -> CrashFileStore.listFiles().isEmpty(), 10000));
    }

    @Test
    public void savedTrackUrlIsSentAgainAndDeletedAtTheNextInitialize() throws Exception {
        initialize();
        String url = server.baseUrl() + "/track/imp?unit=resend";
        // Saves the URL into the track store, where it makes one file.
        LogFileWriter.write(new ByteArrayInputStream(url.getBytes(StandardCharsets.UTF_8)), url);
        assertEquals(1, TrackFileStore.listFiles().size());

        // At the next initialize the saved URL is requested again and its file removed.
        initialize();
        runMainIdleTasks();

        assertNotNull(server.awaitRequest("/track/imp?unit=resend", 10000));
        assertTrue(settle(() -> TrackFileStore.listFiles().isEmpty(), 10000));
    }
}
