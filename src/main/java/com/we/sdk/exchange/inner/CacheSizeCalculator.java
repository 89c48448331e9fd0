/*
 * The size limit of the video disk cache: 2% of the free space where it lives, kept between 30 MB
 * (room for one video of the 25 MB a download may have) and 100 MB.
 */
package com.we.sdk.exchange.inner;

import java.io.File;

public class CacheSizeCalculator {
    private static final long MIN_SIZE = 30L * 1024 * 1024;
    private static final long MAX_SIZE = 100L * 1024 * 1024;

    public static long calculate(File cacheDir) {
        File dir = cacheDir.exists() ? cacheDir : cacheDir.getParentFile();
        long size = dir == null ? 0 : dir.getUsableSpace() / 50;
        return Math.max(MIN_SIZE, Math.min(MAX_SIZE, size));
    }
}
