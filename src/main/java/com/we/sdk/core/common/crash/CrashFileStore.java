/*
 * Lists, reads and deletes the crash report files that CrashLogWriter wrote.
 */
package com.we.sdk.core.common.crash;

import com.we.sdk.core.http2.log.LogFileStore;
import com.we.sdk.core.http2.log.LogFileWriter;

import java.io.File;
import java.util.List;

public final class CrashFileStore extends LogFileStore {

    public static List<File> listFiles() {
        return LogFileWriter.listFiles(CrashLogWriter.getWriter());
    }

    public static void clear() {
        clear(CrashLogWriter.getWriter());
    }
}
