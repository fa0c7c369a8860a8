/*
 * Holds the SDK's static log calls, all under one tag, and, per instance, the download of one
 * advertisement's creative from its URL into its creative file.
 */
package com.prisadex.advertising;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * The SDK's log, and the download of an ad's creative into the ad service's cache.
 */
class AdLog {
    private static final String TAG = "PrisadexSDK";
    private final Advertisement advertisement;

    AdLog(Advertisement advertisement) {
        this.advertisement = advertisement;
    }

    static void debug(String message) {
        Log.d(TAG, message);
    }

    static void info(String message) {
        Log.i(TAG, message);
    }

    static void warning(String message) {
        Log.w(TAG, message);
    }

    /** Downloads the creative; the ad is cached when it arrived whole. */
    void download() {
        // Fetched before the try so the catch can delete a partial copy.
        File file = advertisement.getCreativeFile();
        try {
            InputStream in = new URL(advertisement.getCreativeUrl()).openStream();
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0;) {
                out.write(buffer, 0, n);
            }
            out.close();
            in.close();
            // Reached only after the whole stream is copied, so a failed download never marks the
            // ad cached.
            advertisement.setCached(true);
            info("Downloaded creative of " + advertisement.getIdentifier());
        } catch (Exception e) {
            // Any failure, from opening the URL to the last write, removes the partial file and
            // only logs a warning; the caller is not told.
            file.delete();
            warning("Could not download creative of " + advertisement.getIdentifier() + ": " + e);
        }
    }
}
