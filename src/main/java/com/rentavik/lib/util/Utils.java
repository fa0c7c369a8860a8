package com.rentavik.lib.util;

import android.os.Process;

/**
 * Checks and conversions that the adaptors and configurators share.
 */
public final class Utils {
    private Utils() {
    }

    /** Rejects a missing server parameter with the message given. */
    public static void checkNotNull(Object value, String message) throws IllegalArgumentException {
        if (value == null) {
            throw new IllegalArgumentException(message);
        }
    }

    /** The number in the text, or the default when there is none. */
    public static int getIntValue(String value, int defaultValue) {
        try {
            // Blanks around the number are ignored, so " 42 " gives 42; null, empty or non-numeric
            // text, or a value beyond the int range, gives the default instead.
            return value == null ? defaultValue : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /** Background work yields to the UI. */
    public static void lowerCurrentThreadPriority() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
    }
}
