/*
 * Downloads a video URL into the disk cache on a background thread and reports a single boolean to
 * a listener on the main thread. The worker opens the cache and returns true at once if the URL
 * already has a file on disk. Otherwise it streams the HTTP body into CacheService.put. A non-2xx
 * status, a body over the size cap, or any thrown Exception or Error gives false, and the stream
 * and connection are released in the finally block.
 */
package com.we.sdk.exchange.inner.vast.cache;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.we.sdk.core.api.utils.LogUtil;
import com.we.sdk.core.cache.util.StreamUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.util.concurrent.Executors;

public class VideoDownloader {

    /**
     * Receives the outcome on the main thread; nothing is called when the listener passed in is
     * null.
     */
    public interface DownloadListener {
        void onComplete(boolean success);
    }

    public static void download(final Context context, final String url, final DownloadListener listener) {
        // Each call builds a new cached thread pool, so the caller returns immediately and several
        // downloads can run side by side.
        Executors.newCachedThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                // Open cache
                CacheService.openCache(context);

                // Check if url is already cached
                if (isCached(url)) {
                    notifyResult(listener, true);
                    return;
                }

                // Declared outside the try so finally can release whatever was opened before a
                // failure; both stay null if openConnection throws.
                HttpURLConnection connection = null;
                BufferedInputStream contentStream = null;
                try {
                    // Grab setup internet connection and grab input streams.
                    connection = HttpConnector.openConnection(url);
                    // HttpURLConnection usually throws here for an error status, before the check
                    // below, and the catch then reports false.
                    contentStream = new BufferedInputStream(connection.getInputStream());

                    // Check for valid response statusCode
                    final int statusCode = connection.getResponseCode();
                    if (statusCode < 200 || statusCode >= 300) {
                        LogUtil.d("VideoDownloader", "VideoDownloader encountered unexpected statusCode: " + statusCode);
                        notifyResult(listener, false);
                        return;
                    }

                    // Download file, capped at 25 MB
                    final int contentLength = connection.getContentLength();
                    // getContentLength returns -1 when the server sends no length, so such
                    // responses pass this check.
                    if (contentLength > 26214400) {
                        LogUtil.d("VideoDownloader",
                                String.format("VideoDownloader encountered video larger than disk cap. (%d bytes / %d maximum).", contentLength,
                                        26214400));
                        notifyResult(listener, false);
                        return;
                    }
                    // Success depends on the cache write, so a failed put reports false even after
                    // a 2xx response.
                    boolean isPut = CacheService.put(url, contentStream);

                    notifyResult(listener, isPut);
                } catch (Exception | Error e) {
                    LogUtil.d("VideoDownloader", "VideoDownloader task threw an internal exception: " + e.getMessage());
                    notifyResult(listener, false);
                } finally {
                    StreamUtil.closeQuietly(contentStream);
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }

            // The result goes to the main thread, where the ads that wait for it load and show.
            private void notifyResult(final DownloadListener listener, final boolean success) {
                if (listener != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onComplete(success);
                        }
                    });
                }
            }
        });
    }

    //
    // Check that the url is cached and its file exists
    //
    private static boolean isCached(String url) {
        // An entry whose file has been deleted counts as not cached, so the video is downloaded
        // again.
        if (CacheService.contains(url)) {
            String filePath = CacheService.getCachedFilePath(url);
            return !TextUtils.isEmpty(filePath) && new File(filePath).exists();
        } else {
            return false;
        }
    }
}
