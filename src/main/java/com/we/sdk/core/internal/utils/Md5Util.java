/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the digest as lowercase hex, or null instead
 * of throwing on empty input, a missing encoding or a failed digest.
 */
package com.we.sdk.core.internal.utils;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

class Md5Util {
    /**
     * Computes the MD5 hash for the input string.
     */
    public static String md5(final String input) {
        // Both null and empty input return null rather than a hash.
        if (TextUtils.isEmpty(input)) {
            return null;
        }

        try {
            return digest(input.getBytes("UTF-8"), "MD5");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    /**
     * Returns the hash value for the specified messageBytes, using the
     * specified algorithm.
     */
    private static String digest(final byte[] messageBytes,
                                 final String algorithm) {
        MessageDigest messageDigest;

        try {
            messageDigest = MessageDigest.getInstance(algorithm);
            messageDigest.reset();
            messageDigest.update(messageBytes);
        } catch (Exception exception) {
            return null;
        }

        final byte[] hashBytes = messageDigest.digest();

        final StringBuilder hashStringBuilder = new StringBuilder(
                hashBytes.length * 2);
        // Each byte becomes exactly two hex digits, high nibble first, so leading zeros survive:
        // 0x0A gives "0" then "a", and 0xF3 gives "f" then "3". Masking with 0xFF before the shift
        // keeps negative bytes from sign-extending. A 16-byte MD5 digest therefore yields 32
        // characters.
        for (final byte hashByte : hashBytes) {
            hashStringBuilder.append(Integer
                    .toHexString((hashByte & 0xFF) >> 4));
            hashStringBuilder.append(Integer.toHexString((hashByte & 0xF)));
        }

        return hashStringBuilder.toString();
    }

}
