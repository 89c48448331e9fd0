/*
 * Copies an input stream to an output stream in chunks of bufferSize, reporting progress to an
 * optional callback that can end the copy early, and closes streams while ignoring any errors.
 */
package com.we.sdk.core.cache.util;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StreamUtil {

    public static boolean copyStream(InputStream inputStream, OutputStream outputStream,
                                     ProgressCallback progressCallback, int bufferSize) throws IOException {
        int current = 0;
        // available() is only an estimate and may be 0, in which case 10 KiB is used as the total;
        // current can then pass total, giving progress above 100.
        int total = inputStream.available();
        if (total <= 0){
            total = 10 * 1024;
        }
        final byte[] bytes = new byte[bufferSize];
        int count;
        // The callback is asked once before the first read and again after each chunk; stopping
        // returns false without flushing.
        if (shouldStop(progressCallback, current, total)) return false;
        while ((count = inputStream.read(bytes,0, bufferSize)) != -1) {
            outputStream.write(bytes, 0, count);
            current += count;
            if (shouldStop(progressCallback, current, total)) return false;
        }
        outputStream.flush();
        return true;
    }

    // Returns true when copying should stop: the callback declined and less than 75% is done.
    private static boolean shouldStop(ProgressCallback progressCallback, int current, int total) {
        if (progressCallback != null) {
            boolean callbackResult = progressCallback.onProgress(current, total);
            // Example: a total of 10240 and current 8192 give 80, so a callback that declines is
            // ignored and the copy goes on.
            int progress = current * 100 / total;
            return !callbackResult && progress < 75;
        }
        return false;
    }

    /**
     * A null argument is allowed, and any exception from close is swallowed.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Callback for reporting progress of copying big streams.
     *
     */
    public static abstract class ProgressCallback {
        /**
         * The default returns true, so a subclass that doesn't override it never stops a copy.
         */
        public boolean onProgress(int completeCount, int totalCount) {
            return true;
        }

        public abstract void onFinished(boolean isCompleted);
    }
}
