/*
 * Converts text to and from URL-safe, unwrapped Base64 of its UTF-8 bytes; null passes through as
 * null.
 */
package com.meltavex.mobile.rmsdk.component.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * Text for URLs and pages: Base64 of UTF-8, URL-safe and without line breaks.
 */
public final class StringUtils {
    /**
     * URL_SAFE writes - and _ in place of + and /, and decoding must use the same flags to read
     * the text back.
     */
    private static final int FLAGS = Base64.URL_SAFE | Base64.NO_WRAP;

    private StringUtils() {
    }

    public static String base64Encode(String text) {
        try {
            return text == null ? null : Base64.encodeToString(text.getBytes("UTF-8"), FLAGS);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String base64Decode(String encoded) {
        try {
            return encoded == null ? null : new String(Base64.decode(encoded, FLAGS), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
