/*
 * Reads a whole asset file into a String, returning whatever bytes were read before any I/O error.
 */
package com.we.sdk.core.internal.utils;

import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;

public class AssetUtil {

    /**
     * @brief 将资产文件内容转为字符串数据
     * @param context 上下文对象
     * @param assetName 文件名称（只能在assets目录下的文件）
     * @return 文件内容，出错时返回已读取到的内容
     */
    public static String readAsset(final Context context, final String assetName) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        BufferedInputStream bs = null;
        try {
            bs = new BufferedInputStream(context.getAssets().open(assetName));
            byte[] buf = new byte[4096];
            int len = -1;
            // read returns -1 at end of stream, which stops the loop; each pass appends up to 4096
            // bytes.
            while ((len = bs.read(buf)) > 0) {
                bos.write(buf, 0, len);
            }
        } catch (IOException e) {
            Log.e("", "IOException :" + e.getMessage());
        } finally {
            closeQuietly(bs);
        }
        // The bytes are decoded with the platform default charset. A missing asset yields an empty
        // string, not null.
        return bos.toString();
    }

    /**
     * Accepts null so the finally block still works when open failed before bs was assigned.
     */
    private static void closeQuietly(final Closeable closeable) {
        try {
            if (null == closeable) {
                return;
            }
            closeable.close();
        } catch (final IOException e) {
            // Ignore
        }
    }

}
