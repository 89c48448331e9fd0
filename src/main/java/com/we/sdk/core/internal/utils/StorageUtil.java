/*
 * Tells where the SDK keeps its files: the app's external cache when external storage is mounted,
 * else its internal cache.
 */
package com.we.sdk.core.internal.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

final class StorageUtil {

    enum StorageLocation {
        CACHE
    }

    static File locate(Context context, String path, StorageLocation location) {
        File dir = isStorageReady() ? context.getExternalCacheDir() : null;
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return new File(dir, path);
    }

    static boolean isStorageReady() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
