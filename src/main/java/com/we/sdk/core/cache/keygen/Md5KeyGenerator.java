/*
 * Builds a key from the MD5 digest of the data's bytes in the platform default charset, written
 * out in base 36.
 */
package com.we.sdk.core.cache.keygen;

import com.we.sdk.core.cache.util.Logger;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5KeyGenerator implements KeyGenerator {

    @Override
    public String createKey(String data){
        byte[] dataMd5 = digest(data.getBytes());
        // BigInteger reads the digest bytes as a signed number, so abs() keeps a minus sign out of
        // the key; base 36 output has no leading-zero padding, so key length varies.
        final BigInteger bi = new BigInteger(dataMd5).abs();
        return bi.toString(Character.MAX_RADIX);
    }

    private byte[] digest(byte[] content) {
        byte[] digest = null;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(content);
            digest = messageDigest.digest();
        } catch (NoSuchAlgorithmException e) {
            Logger.error(e);
        }
        return digest;
    }
}
