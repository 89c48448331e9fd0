/*
 * Contract for turning a string into a key string; each implementation decides how.
 */
package com.we.sdk.core.cache.keygen;

public interface KeyGenerator {

    String createKey(final String data);
}
