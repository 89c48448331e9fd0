/*
 * Stateless helpers for the HTTP layer: choosing a response charset, appending URL-encoded query
 * parameters to a URL, draining an input stream into a byte array, and checking for an active
 * mobile or Wi-Fi connection.
 */
package com.we.sdk.core.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.Set;

import okhttp3.MediaType;

public class HttpUtils {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * Falls back to UTF-8 when the media type is null or names no charset.
     */
    public static Charset charsetOf(MediaType mediaType) {
        Charset charset = UTF8;
        if (null != mediaType) {
            charset = mediaType.charset(UTF8);
        }
        return charset == null ? UTF8 : charset;
    }

    /**
     * Keys with an empty name are skipped; values become text through toString and are encoded as
     * UTF-8, while keys are appended as given. The separator is "?" only if no "?" exists yet in
     * the URL built so far, so "A" with {a=1, b="x y"} becomes "A?a=1&b=x+y", and "A?k=v"
     * continues with "&".
     */
    public static String appendQuery(String url, Map<String, Object> params) {
        StringBuilder urlBuilder = new StringBuilder(url);
        Set<Map.Entry<String, Object>> entrySet;

        if (null == params || params.size() == 0) {
            return url;
        } else {
            entrySet = params.entrySet();
        }

        // 添加查询参数
        for (Map.Entry<String, Object> entry : entrySet) {
            String key = entry.getKey();
            String value = entry.getValue().toString();
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            if (urlBuilder.indexOf("?") == -1) {
                urlBuilder.append("?");
            } else {
                urlBuilder.append("&");
            }
            try {
                String encodeValue = URLEncoder.encode(value, UTF8.name());
                urlBuilder.append(key + "=" + encodeValue);
            } catch (Exception ignored) {
            }
        }

        return urlBuilder.toString();
    }


    /**
     * Reads until end of stream, and the input stream is left open for the caller to close.
     */
    public static byte[] readBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        copyStream(inputStream, bytes);
        bytes.close();
        return bytes.toByteArray();
    }

    /**
     * Copies in 4096-byte chunks, writing only the bytes read in each pass, so a short last read
     * adds no stale data.
     */
    public static void copyStream(InputStream input, OutputStream output)
            throws IOException {
        byte[] buffer = new byte[4096];
        while (true) {
            int byteCount = input.read(buffer);
            if (byteCount == -1) {
                break;
            }
            output.write(buffer, 0, byteCount);
        }
    }

    /**
     * 判断是否有网络
     */
    public static boolean isNetworkAvailable(Context context) {
        // 获得网络连接服务
        ConnectivityManager connManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connManager.getActiveNetworkInfo();
        if (info == null) {
            return false;
        } else {
            int type = info.getType();
            // Only mobile and Wi-Fi types count as available; any other active network type
            // returns false.
            return (type == ConnectivityManager.TYPE_MOBILE)
                    || (type == ConnectivityManager.TYPE_WIFI);
        }
    }
}
