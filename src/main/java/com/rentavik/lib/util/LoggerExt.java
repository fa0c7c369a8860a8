/*
 * Formats log messages with MessageFormat and passes them to Android's Log at the matching level
 * under the caller's tag. The class holds no state, and getInstance always returns the one shared
 * instance.
 */
package com.rentavik.lib.util;

import android.util.Log;

import java.text.MessageFormat;

/**
 * The library's log: messages with {0}-style arguments, under the caller's tag.
 */
public final class LoggerExt {
    private static final LoggerExt INSTANCE = new LoggerExt();

    private LoggerExt() {
    }

    public static LoggerExt getInstance() {
        return INSTANCE;
    }

    /**
     * With no arguments the text goes out unchanged, so braces and apostrophes in it are not read
     * as pattern syntax. With arguments, {0} and the like are replaced, e.g. ("hp {0}", 3) gives
     * "hp 3".
     */
    private static String format(String message, Object... args) {
        return args.length == 0 ? message : MessageFormat.format(message, args);
    }

    public void logDebug(String tag, String message, Object... args) {
        Log.d(tag, format(message, args));
    }

    public void logInfo(String tag, String message, Object... args) {
        Log.i(tag, format(message, args));
    }

    public void logWarning(String tag, String message, Object... args) {
        Log.w(tag, format(message, args));
    }

    public void logError(String tag, String message, Object... args) {
        Log.e(tag, format(message, args));
    }
}
