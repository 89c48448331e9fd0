/*
 * Thin helpers over a CacheStore: getCachedFile returns null unless the store gives a file that
 * exists on disk, and contains simply defers to the store.
 */
package com.we.sdk.core.cache.util;

import com.we.sdk.core.lib.cache.store.disk.CacheStore;

import java.io.File;

public final class CacheFiles {

    public static File getCachedFile(String url, CacheStore store) {
        File file = store.getFile(url);
        if (file == null || !file.exists()) {
            return null;
        }
        return file;
    }

    public static boolean contains(String url, CacheStore store){
        return store.contains(url);
    }
}
