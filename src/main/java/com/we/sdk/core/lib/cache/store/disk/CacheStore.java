package com.we.sdk.core.lib.cache.store.disk;

import java.io.File;

/**
 * A disk store of files kept under their URL.
 */
public interface CacheStore {
    File getFile(String url);

    boolean contains(String url);
}
