/*
 * Installs itself as the process-wide default uncaught-exception handler and keeps the previous
 * handler to chain to. For each crash whose stack trace mentions the SDK, it builds a JSON report.
 * The report holds the stored uuid and app_id, app details, crash time and trace, static Build
 * fields and /proc/meminfo. It is handed to CrashLogWriter under a file name built from the crash
 * time. init must run first, because the report reads the stored Context.
 */
package com.we.sdk.core.internal.utils;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.we.sdk.core.common.crash.CrashLogWriter;
import com.we.sdk.core.api.utils.LogUtil;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * @brief 捕获异常并采集错误日志文件
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private Context context;

    // 系统默认 UncaughtException Handler 处理类（每个实例各自保存，再次 init 时不会链回自身）
    private Thread.UncaughtExceptionHandler defaultHandler;

    //记录格式化
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public void init(final Context context) {
        this.context = context;
        // CrashLogWriter is set up before this handler is installed, so a crash right after init
        // can already be written.
        CrashLogWriter.init(context, 10 * 1024 * 1024L, 100);
        // 获取系统默认 UncaughtException Handler
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // 设置本类为默认 UncaughtException Handler
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // reportCrash returns false only for a null Throwable, so every real crash still reaches
        // the previous handler after any report is written.
        if (shouldHandle(ex)) {
            //错误信息的处理（标记错误并写入本地存储文件）
            if (defaultHandler != null) {
                defaultHandler.uncaughtException(thread, ex);
            }
        }
    }

    /**
     * 判断错误信息是否需要被处理（进行错误标记并写入存储文件）
     *
     * @param ex 错误对象
     * @return true需要处理，否则不需要处理
     */
    private boolean shouldHandle(final Throwable ex) {
        return reportCrash(ex);
    }

    private Map<String, Object> collectFields(final Map<String, Object> result, final Class<?> clazz) {
        for(final Field field : clazz.getDeclaredFields()) {
            try {
                field.setAccessible(true);
                // get(null) reads only static fields. An instance field throws
                // NullPointerException, which is logged and skipped.
                Object value = field.get(null);
                // 跳过数组类型的字段（如 ABI 列表）
                if (!(value instanceof String[])) {
                    // Keys are lowercased field names, so a VERSION field with the same lowercased
                    // name overwrites a Build field in the shared map.
                    result.put(field.getName().toLowerCase(), value);
                }
                field.setAccessible(false);
            } catch(Exception e) {
                LogUtil.e("crash", e.toString());
            }
        }
        return result;
    }

    private Map<String, Object> collectDeviceInfo() {
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        result = collectFields(result, android.os.Build.class);
        result = collectFields(result, android.os.Build.VERSION.class);
        Locale locale = Locale.getDefault();
        String country = locale.getCountry();
        result.put("country", country);
        return result;
    }

    /**
     * 标记当前错误信息并写入缓存文件
     * @param ex 错误对象
     * @return 错误对象为null时返回false，否则返回true
     */
    private boolean reportCrash(Throwable ex) {
        if (ex == null) {
            return false;
        }
        LogUtil.e("crash", "error trace: ", ex);
        String errorStack = Log.getStackTraceString(ex);

        // A crash whose trace names neither the SDK package nor its exception types is passed on
        // without writing a report.
        if (!errorStack.contains("WeSdkRuntimeException")
                && !errorStack.contains("WeSdkException")
                && !errorStack.contains("com.we.sdk")) {
            return true;
        }
        JSONObject upInfo = new JSONObject();
        //1 uuid
        JsonUtil.putSafely(upInfo, "uuid", SpUtil.getDefault().getString("uuid"));
        //2 app
        JSONObject app = new JSONObject();
        JsonUtil.putSafely(app, "app_id",  SpUtil.getDefault().getString("app_id"));
        JsonUtil.putSafely(app, "app_name", AppInfoUtil.getAppName(context));
        JsonUtil.putSafely(app, "app_version_name", AppInfoUtil.getVersionName(context));
        JsonUtil.putSafely(app, "app_version_code", AppInfoUtil.getVersionCode(context));
        JsonUtil.putSafely(app, "package_name", context.getPackageName());
        JsonUtil.putSafely(upInfo, "app_info", app);
        //3 ex
        JSONObject exinfo = new JSONObject();
        String time = dateFormat.format(new Date());
        JsonUtil.putSafely(exinfo, "crash_time", time);
        JsonUtil.putSafely(exinfo, "stack_trace", errorStack);
        JsonUtil.putSafely(upInfo, "crash_info", exinfo);
        //4 deviceInfo
        JsonUtil.putSafely(upInfo, "device_info", new JSONObject(collectDeviceInfo()));
        //5 memory info
        List<String> memoryLines = new ArrayList<String>();
        try {
            ProcessRunner runner = new ProcessRunner(Arrays.asList("cat", "/proc/meminfo"));
            runner.run();
            memoryLines = runner.getOutputLines();
        } catch (Throwable ignored) {
            // the process did not start: no memory info
        }
        Map<String, Object> memoryInfo = new HashMap<String, Object>();
        for(final String memoryItem : memoryLines) {
            // Only the first two colon-separated parts are used: "MemTotal:  2048 kB" maps
            // MemTotal to "2048 kB", and a line with no colon adds nothing.
            String[] keyValues = memoryItem.split(":");
            String key = null;
            for(int i = 0; i < keyValues.length; ++i) {
                if (i == 0) {
                    key = keyValues[i].trim();
                    continue;
                }
                if (i == 1) {
                    String value = keyValues[i].trim();
                    memoryInfo.put(key, value);
                }
            }
        }
        JsonUtil.putSafely(upInfo, "memory_info", new JSONObject(memoryInfo));
        LogUtil.v("crash", "info >>> " + upInfo);

        // Spaces and colons become dashes, so a time of 12:30:45 contributes 12-30-45 to the file
        // name.
        String name = "crash-" + time.replaceAll(" ", "-").replaceAll(":", "-");

        try {
            // Exceptions from encoding or writing are swallowed so that they do not replace the
            // crash being handled.
            CrashLogWriter.write(new ByteArrayInputStream(upInfo.toString().getBytes("UTF-8")), name);
        } catch(Exception e) {
        }
        return true;
    }
}
