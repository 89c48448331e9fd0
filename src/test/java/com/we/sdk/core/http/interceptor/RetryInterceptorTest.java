/*
 * Sends track URLs through a client whose only interceptor is a RetryInterceptor with three
 * retries 10 ms apart. LogFileWriter is configured on the Robolectric application first, so failed
 * URLs can be saved into TrackFileStore. An accepted URL is sent once and nothing is saved. A
 * refused one is sent four times, answered 503 and saved, and an unreachable one throws
 * ConnectException and is saved too.
 */
package com.we.sdk.core.http.interceptor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.we.sdk.core.common.http.log.track.TrackFileStore;
import com.we.sdk.core.http2.log.LogFileWriter;
import com.we.sdk.standin.StandInAdServer;

import java.io.File;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RetryInterceptorTest {

    @Test
    public void refusedTrackUrlIsTriedAgainAndSavedAfterItsLastTry() throws Exception {
        StandInAdServer server = StandInAdServer.start("{}");
        try {
            LogFileWriter.configure(RuntimeEnvironment.getApplication(), 4194304L, 100);
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(new RetryInterceptor.Builder()
                            .setMaxRetries(3)
                            .setRetryInterval(10, TimeUnit.MILLISECONDS)
                            .build())
                    .build();

            String accepted = server.baseUrl() + "/track/imp?unit=a";
            try (Response response = client.newCall(new Request.Builder().url(accepted).build()).execute()) {
                assertEquals(200, response.code());
            }
            // The server records each request it receives, so its count equals the number of
            // tries.
            assertEquals(1, server.received().size());
            assertTrue(TrackFileStore.listFiles().isEmpty());

            String refused = server.baseUrl() + "/refuse/track/imp?unit=a&b=c";
            try (Response response = client.newCall(new Request.Builder().url(refused).build()).execute()) {
                assertEquals(503, response.code());
            }
            // The refused URL costs one try plus three retries, four requests on top of the
            // accepted one.
            assertEquals(1 + 4, server.received().size());
            List<File> files = TrackFileStore.listFiles();
            assertEquals(1, files.size());
            // The saved content is the full URL, query string included.
            assertEquals(refused, TrackFileStore.loadContent(files.get(0)));

            // a track URL whose host refuses the connection is tried again too, then saved
            ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
            String unreachable = "http://127.0.0.1:" + closed.getLocalPort() + "/track/imp?unit=b";
            closed.close();
            try {
                client.newCall(new Request.Builder().url(unreachable).build()).execute();
                // execute must throw; reaching fail means a reply came back.
                fail("an unreachable track URL was answered");
            } catch (ConnectException expected) {
            }
            // Every saved file is read because the refused URL's file is still there; the check is
            // only that the unreachable URL is among them.
            List<String> saved = new ArrayList<>();
            for (File file : TrackFileStore.listFiles()) {
                saved.add(TrackFileStore.loadContent(file));
            }
            assertTrue(saved.contains(unreachable));
        } finally {
            server.stop();
        }
    }
}
