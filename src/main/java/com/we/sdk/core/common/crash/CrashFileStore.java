/*
 * Lists, reads and deletes the crash report files that CrashLogWriter wrote.
 */
package com.we.sdk.core.common.crash;

import com.we.sdk.core.http2.log.LogFileWriter;
import com.we.sdk.core.internal.utils.FileUtils;

import java.io.File;
import java.util.List;

public final class CrashFileStore {

    public static List<File> listFiles() {
        return LogFileWriter.listFiles(CrashLogWriter.getWriter());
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
