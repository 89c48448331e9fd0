/*
 * Converts between byte arrays and uppercase hex text, and turns ciphertext into a trimmed UTF-8
 * string using a native routine. That routine comes from the wemob-core library, which is loaded
 * when the class initializes.
 */
package com.we.sdk.core.internal.utils;

import android.text.TextUtils;

/**
 * @brief 解密及16进制转换工具类
 */
public class PBAESUtil {

    /**
     * @brief 将源二进制数组转为对应的16进制字符串
     * @param n 输入二进制数组
     * @return 16进制字符串
     */
    public static String toHex(byte[] n) {
        if (null == n) {
            return "";
        }
        StringBuffer sb = new StringBuffer(n.length * 2);
        for (int i = 0; i < n.length; i++) {
            appendHex(sb, n[i]);
        }
        return sb.toString();
    }

    /**
     * @brief 将16进制字符串转换为byte
     * @param hex 源16进制字符串
     * @return byte数组
     */
    public static byte[] toByte(String hex) {
        // Each pair of characters gives one byte, so an odd trailing character is ignored: "0aFF"
        // gives {0x0A, (byte)0xFF}.
        byte[] bts = new byte[hex.length() / 2];
        for (int i = 0; i < bts.length; i++) {
            bts[i] =
                    (byte) Integer.valueOf(hex.substring(2 * i, 2 * i + 2), 16).intValue();
        }
        return bts;
    }

    private static final String hexDigital = "0123456789ABCDEF";

    private static void appendHex(StringBuffer sb, byte b) {
        // The high nibble is written first: byte -1 (0xFF) gives indexes 15 and 15 and appends
        // "FF". The mask keeps the sign-extended shift in range.
        sb.append(hexDigital.charAt((b >> 4) & 0x0f)).append(hexDigital.charAt(b & 0x0f));
    }

    private static native byte[] native_decrypt(String src);

    static {
        System.loadLibrary("wemob-core");
    }

    /**
     * 解密密文数据
     *
     * @param src 密文数据
     * @return 解密后的字符串，失败时返回null
     */
    public static String decrypt(String src) {
        if (TextUtils.isEmpty(src)) {
            return null;
        }
        byte[] res;
        res = native_decrypt(src);
        try {
            // If the native call returns null, the String constructor throws, and the catch turns
            // that into a null result.
            return new String(res, "UTF-8").trim();
        } catch (Exception e) {
            return null;
        }
    }
}
