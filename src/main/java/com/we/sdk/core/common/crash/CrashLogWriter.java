/*
 * Writes the crash reports CrashHandler builds, one file each, for CrashFileStore to read back.
 */
package com.we.sdk.core.common.crash;

import android.content.Context;

import com.we.sdk.core.http2.log.LogFileWriter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public final class CrashLogWriter {
    /**
     * Null until init runs; write then does nothing and CrashFileStore finds no files.
     */
    private static LogFileWriter writer;

    /**
     * Each call replaces the writer; reports go under the app's files dir in "wemob-crash".
     */
    public static void init(Context context, long maxBytes, int maxFiles) {
        writer = new LogFileWriter(new File(context.getFilesDir(), "wemob-crash"), maxBytes, maxFiles);
    }

    public static void write(InputStream input, String name) throws IOException {
        if (writer != null) {
            writer.save(input, name);
        }
    }

    /**
     * Package-private so CrashFileStore can list and clear this writer's files.
     */
    static LogFileWriter getWriter() {
        return writer;
    }
}
