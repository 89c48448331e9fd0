/*
 * Locates cache files and checks storage availability through StorageUtil. Also reads a text file
 * into one String, returning null on any failure.
 */
package com.we.sdk.core.internal.utils;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

/**
 * @brief 文件相关的工具类
 * @detail 提供获取本地存储目录及读取文件操作
 */
public final class FileUtils {

    /**
     * @brief 查询并返回指定文件路径在缓存存储中的位置对象
     * @param context 上下文对象
     * @param path 待查询的文件路径
     * @return 返回缓存存储位置对象
     */
    public static File getCacheFile(Context context, String path) {
        return StorageUtil.locate(context, path, StorageUtil.StorageLocation.CACHE);
    }

    /**
     * @brief 查询当前持久化存储的可用性（true为可用，否则不可用）
     * @return 返回是否可用
     */
    public static boolean isStorageReady() {
        return StorageUtil.isStorageReady();
    }

    /**
     * @brief 设备可用内存是否较小（Java 堆上限不超过 64M）
     * @return 返回是否为低内存设备
     */
    public static boolean isLowMemoryDevice() {
        return Runtime.getRuntime().maxMemory() <= 64 * 1024 * 1024;
    }

    /**
     * @brief 读取指定文件中的内容
     * @param file 文件指针
     * @return 读取成功则返回文件内容，否则返回null
     */
    public static String readFile(File file) {
        FileInputStream input = null;
        BufferedReader reader = null;
        StringBuilder sb = new StringBuilder();
        try {
            input = new FileInputStream(file);
            // InputStreamReader without a charset decodes with the platform default.
            reader = new BufferedReader(new InputStreamReader(input));
            String line = "";
            while ((line = reader.readLine()) != null) {
                // readLine drops line terminators: each line gets "\n" back, and the last one is cut.
                sb.append(line).append('\n');
            }
            return sb.length() == 0 ? "" : sb.substring(0, sb.length() - 1);
        } catch(Exception e) {
            Log.v("FileUtil", "Read data error: " + e);
        } catch(Error e) {
            Log.v("FileUtil", "Read data error: " + e);
        } finally {
            try {
                // If FileInputStream construction failed, input is still null, and the resulting
                // NullPointerException is caught and logged like a read error.
                input.close();
            } catch(Exception e) {
                Log.v("FileUtil", "Read data error: " + e);
            } catch(Error e) {
                Log.v("FileUtil", "Read data error: " + e);
            }
            try {
                // A null reader is handled the same way: the call throws and the error is logged.
                reader.close();
            } catch(Exception e) {
                Log.v("FileUtil", "Read data error: " + e);
            } catch(Error e) {
                Log.v("FileUtil", "Read data error: " + e);
            }
        }
        // Reached only after an exception or error was logged, since a successful read returns
        // from inside the try.
        return null;
    }
}
