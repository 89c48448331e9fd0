/*
 * Static wrapper over android.util.Log that writes every message under the tag "logger",
 * controlled by two flags.
 */
package com.we.sdk.core.cache.util;

import android.util.Log;

public final class Logger {
    private static volatile boolean enabled = true;
    /**
     * Starts false and this class has no setter for it, so debug drops messages before any
     * formatting is done.
     */
    private static volatile boolean debugEnabled;

    public static void debug(String message, Object... args) {
        if (!debugEnabled) return;
        log(Log.DEBUG, null, message, args);
    }

    public static void warn(String message, Object... args) {
        log(Log.WARN, null, message, args);
    }

    public static void error(Throwable warning) {
        log(Log.ERROR, warning, null);
    }

    public static void error(String message, Object... args) {
        log(Log.ERROR, null, message, args);
    }


    private static void log(int priority, Throwable warning, String message, Object... args) {
        if (!enabled) return;
        // Formatting runs only when args are passed, so a message with a stray % and no args is
        // printed as it is.
        if (args.length > 0) message = String.format(message, args);
        if (warning != null) {
            // For error(Throwable) the message is null, so the exception's own message is used,
            // followed by the stack trace on a new line.
            if (message == null) message = warning.getMessage();
            message = String.format("%1$s\n%2$s", message, Log.getStackTraceString(warning));
        }
        Log.println(priority, "logger", message);
    }
}
