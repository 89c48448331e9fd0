package com.we.sdk.core.api.utils;

import android.util.Log;

/**
 * Wrapper for the Android logging system.
 *
 * VERBOSE and DEBUG messages are written when the internal force flag is set
 * or when the "WeSdk" tag is loggable at that level.
 *
 * INFO, WARNING, and ERROR messages are written when the "WeSdk" tag is
 * loggable at that level.
 */
public final class LogUtil {
    static private final String TAG = "WeSdk";
    static private boolean forceLogging = false;

    private LogUtil() {}

    static public void v(final String tag, final String message) {
        if (forceLogging || Log.isLoggable(TAG, Log.VERBOSE)) {
            Log.v("[" + TAG + "] : " + tag, message, null);
        }
    }

    static public void d(final String tag, final String message) {
        if (forceLogging || Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d("[" + TAG + "] : " + tag, message, null);
        }
    }

    static public void i(final String tag, final String message) {
        if (Log.isLoggable(TAG, Log.INFO)) {
            Log.i("[" + TAG + "] : " + tag, message);
        }
    }

    static public void w(final String tag, final String message) {
        if (Log.isLoggable(TAG, Log.WARN)) {
            Log.w("[" + TAG + "] : " + tag, message);
        }
    }

    static public void e(final String tag, final String message) {
        e(tag, message, null);
    }

    static public void e(final String tag,
                         final String message,
                         final Throwable throwable) {
        if (Log.isLoggable(TAG, Log.ERROR)) {
            Log.e("[" + TAG + "] : " + tag, message, throwable);
        }
    }
}
