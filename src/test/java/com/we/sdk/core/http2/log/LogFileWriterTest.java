/*
 * Saves short strings through LogFileWriter into two temporary directories, one that allows two
 * files and one that allows ten bytes, and checks which files remain. The helper write turns each
 * string into UTF-8 bytes for save.
 */
package com.we.sdk.core.http2.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

public class LogFileWriterTest {

    private static void write(LogFileWriter writer, String name, String content) throws Exception {
        writer.save(new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)), name);
    }

    @Test
    public void oldestFilesGoBeyondTheCountAndSizeLimitsButNeverTheNewest() throws Exception {
        File dir = Files.createTempDirectory("logs").toFile();
        // It allows 1024 bytes and 2 files; after three one-byte saves two files remain, and c,
        // the newest, is one of them.
        LogFileWriter byCount = new LogFileWriter(new File(dir, "count"), 1024, 2);
        write(byCount, "a", "1");
        write(byCount, "b", "2");
        write(byCount, "c", "3");
        List<File> files = LogFileWriter.listFiles(byCount);
        assertEquals(2, files.size());
        assertTrue(new File(dir, "count/c").exists());

        LogFileWriter bySize = new LogFileWriter(new File(dir, "size"), 10, 100);
        write(bySize, "a", "12345");
        // 5 plus 12 bytes is over 10, so a goes; b alone is 12 bytes, still over the limit, yet it
        // stays because it is the newest.
        write(bySize, "b", "123456789012");
        assertEquals(1, LogFileWriter.listFiles(bySize).size());
        assertTrue(new File(dir, "size/b").exists());
    }
}
