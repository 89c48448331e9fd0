/*
 * Wraps one process-wide DiskLruCache in the app cache directory, which stores downloaded video
 * files keyed by a hash of their URL. initCache or openCache must run first; until it succeeds,
 * contains and put return false and getCachedFilePath returns null. put streams data into value
 * index 0 of an entry, and getCachedFilePath points at that same file so a player can read it
 * directly.
 */
package com.we.sdk.exchange.inner.vast.cache;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.jakewharton.disklrucache.DiskLruCache;
import com.we.sdk.core.api.utils.LogUtil;
import com.we.sdk.core.cache.keygen.Md5KeyGenerator;
import com.we.sdk.core.cache.util.StreamUtil;
import com.we.sdk.core.http.HttpUtils;
import com.we.sdk.exchange.inner.CacheSizeCalculator;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CacheService {
    private static DiskLruCache diskCache = null;

    /**
     * Inits the cache. Must be called prior to any other cache actions.
     *
     * @param context The application/activity context
     * @return True if initialized, false if not.
     */
    public static synchronized boolean initCache(final Context context) {
        if (context == null) {
            return false;
        }

        // The cache is opened only once; later calls return true without reopening.
        if (diskCache == null) {
            File cacheLocation = getCacheFile(context);
            if (cacheLocation == null) {
                return false;
            }

            // The size limit comes from CacheSizeCalculator for this directory; the two 1
            // arguments are the app version and one value per entry.
            final long size = CacheSizeCalculator.calculate(cacheLocation);
            try {
                diskCache = DiskLruCache.open(cacheLocation, 1, 1, size);
            } catch (IOException e) {
                LogUtil.d("CacheService", "Unable to create DiskLruCache: " + e.getMessage());

                return false;
            }
        }
        return true;
    }

    /**
     * Opens the cache. No-op if unable to init.
     *
     * @param context The application/activity context
     */
    public static void openCache(final Context context) {
        initCache(context);
    }

    public static String keyFor(final String string) {
        return new Md5KeyGenerator().createKey(string);
    }

    @Nullable
    public static File getCacheFile(@NonNull Context context) {
        final File dir = context.getCacheDir();
        if (dir == null) {
            return null;
        }

        final String path = dir.getPath();

        return new File(path + File.separator + "wesdkexchange-cache");
    }

    public static boolean contains(final String url) {
        if (diskCache == null) {
            return false;
        }

        try {
            // A non-null snapshot means a committed entry exists; any exception counts as not
            // cached.
            return diskCache.get(keyFor(url)) != null;
        } catch (Exception e) {
            return false;
        }
    }

    public static String getCachedFilePath(final String url) {
        if (diskCache == null) {
            return null;
        }

        // Builds the path without checking that the entry exists. DiskLruCache names value 0 of
        // key K as K.0, which matches what put writes.
        return diskCache.getDirectory() + File.separator + keyFor(url) + ".0";
    }

    public static boolean put(final String url, final InputStream data) {
        if (diskCache == null) {
            return false;
        }

        DiskLruCache.Editor edit = null;
        OutputStream out = null;
        try {
            edit = diskCache.edit(keyFor(url));
            // edit returns null while another edit of the same key is open, so a second put of one
            // URL fails instead of waiting.
            if (edit == null) {
                return false;
            }

            out = new BufferedOutputStream(edit.newOutputStream(0));
            HttpUtils.copyStream(data, out);
            out.flush();
            out.close();

            diskCache.flush();
            // The entry is committed only after the whole stream has been copied and closed; on
            // any exception the edit is aborted instead, so no partial entry is committed.
            edit.commit();
            return true;
        } catch (Exception e) {
            LogUtil.d("CacheService", "Unable to put to DiskLruCache: " + e.getMessage());
            StreamUtil.closeQuietly(out);
            if (edit != null) {
                try {
                    edit.abort();
                } catch (IOException e1) {
                    // Failure to abort the edit is ignored.
                }
            }
        }
        return false;
    }
}
