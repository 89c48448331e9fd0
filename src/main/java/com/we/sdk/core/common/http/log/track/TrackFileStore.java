/*
 * Lists, reads and deletes the failed-track files that LogFileWriter wrote; each holds one URL.
 */
package com.we.sdk.core.common.http.log.track;

import com.we.sdk.core.http2.log.LogFileWriter;
import com.we.sdk.core.internal.utils.FileUtils;

import java.io.File;
import java.util.List;

public final class TrackFileStore {

    public static List<File> listFiles() {
        return LogFileWriter.listFiles(LogFileWriter.getTrackLog());
    }

    public static String loadContent(File file) {
        return FileUtils.readFile(file);
    }

    public static boolean delete(File file) {
        return file.delete();
    }

    public static void clear() {
        for (File file : listFiles()) {
            file.delete();
        }
    }
}
