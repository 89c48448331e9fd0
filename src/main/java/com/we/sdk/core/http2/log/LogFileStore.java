/*
 * What CrashFileStore and TrackFileStore share: reading, deleting and clearing the files that a
 * LogFileWriter wrote. Each store names its own writer.
 */
package com.we.sdk.core.http2.log;

import com.we.sdk.core.internal.utils.FileUtils;

import java.io.File;

public class LogFileStore {

    public static String loadContent(File file) {
        return FileUtils.readFile(file);
    }

    public static boolean delete(File file) {
        return file.delete();
    }

    protected static void clear(LogFileWriter writer) {
        for (File file : LogFileWriter.listFiles(writer)) {
            file.delete();
        }
    }
}
