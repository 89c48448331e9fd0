/*
 * Lists, reads and deletes the failed-track files that LogFileWriter wrote; each holds one URL.
 */
package com.we.sdk.core.common.http.log.track;

import com.we.sdk.core.http2.log.LogFileStore;
import com.we.sdk.core.http2.log.LogFileWriter;

import java.io.File;
import java.util.List;

public final class TrackFileStore extends LogFileStore {

    public static List<File> listFiles() {
        return LogFileWriter.listFiles(LogFileWriter.getTrackLog());
    }

    public static void clear() {
        clear(LogFileWriter.getTrackLog());
    }
}
