/*
 * Keys are the decimal String.hashCode, so they may be negative or collide.
 */
package com.we.sdk.core.cache.keygen;

public class HashCodeKeyGenerator implements KeyGenerator {

    @Override
    public String createKey(String data){
        return String.valueOf(data.hashCode());
    }
}
