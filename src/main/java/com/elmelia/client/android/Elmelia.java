package com.elmelia.client.android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Helper class that stores helper functions as well as all the constants used
 * by Elmelia.
 */
final class Elmelia {
    /** Playlist version. */
    static final String PLAYLIST_VER = "2_8_A";

    /** Minimum frequency for fetching playlists. */
    static final long PLIST_FETCH_PERIOD_MINIMUM_SEC = 60;

    /**
     * Do not cache ads that were started more than this number of seconds in
     * the past.
     */
    static final long PRECACHE_TIME_LIMIT_SEC = 60 * 60 * 24 * 7;

    /**
     * Max number of seconds to wait for ad at startup. 0 means do not wait at
     * all, go with whatever is available.
     */
    static final int ONLINE_AD_WAIT_PERIOD_SEC = 0;

    /** Max number of ads that can be stored. */
    static final long AD_MAX_CACHED = 3;

    /** Max length of each ad. */
    static final long AD_LENGTH_MAX_BYTES = 1024 * 1024 * 5;

    /** Default value of playlist validity. */
    static final int PLIST_VALID_DUR_SEC_DEFAULT = 10 * 60;

    /** Max number of seconds the playlist is valid for (31 days). */
    static final long PLIST_VALID_DUR_SEC_MAX = 31 * 24 * 60 * 60;

    /** Cooldown period in seconds for fetching ads. */
    static final long AD_FETCH_COOLDOWN_PERIOD_SEC = 60 * 10;

    /** Name to use for partial file. */
    static final String PARTIAL_FILE_NAME = "vdo_298379dks_partial";

    /**
     * Maximum number of milliseconds that init should block before an ad
     * available status is received.
     */
    static final long MAX_LOADING_MSEC = 2000;

    /** Playlist fetch URL. */
    static final String PLAYLIST_URL = "https://serve.adnetwork.example/adserver/iphone.php?ver=[vdo_ver]&di=[vdo_di]&ak=[vdo_ak]&nt=[vdo_nt]&dt=[vdo_dt]&al=0.0&lo=0.0&lt=0.0&st=[vdo_st]&du=[vdo_du]&rf=1&os=[vdo_os]&t=[vdo_sign]";

    /** Label to be used in the playlist and ad fetch URLs for version. */
    static final String REPLACE_STR_KEY_VER = "\\[vdo_ver\\]";

    /** Label to be used in the playlist and ad fetch URLs for device id. */
    static final String REPLACE_STR_KEY_DEVID = "\\[vdo_di\\]";

    /** Label to be used in the playlist and ad fetch URLs for API key. */
    static final String REPLACE_STR_KEY_AK = "\\[vdo_ak\\]";

    /** Label to be used in the playlist and ad fetch URLs for campaign id. */
    static final String REPLACE_STR_KEY_CID = "\\[vdo_ci\\]";

    /** Label to be used in the playlist and ad fetch URLs for channel id. */
    static final String REPLACE_STR_KEY_CHID = "\\[vdo_chi\\]";

    /** Label to be used in the playlist and ad fetch URLs for ad id. */
    static final String REPLACE_STR_KEY_ADID = "\\[vdo_ai\\]";

    /** Label to be used in the playlist and ad fetch URLs for device type. */
    static final String REPLACE_STR_KEY_DEVTYPE = "\\[vdo_dt\\]";

    /**
     * Label to be used in the playlist and ad fetch URLs for network type.
     */
    static final String REPLACE_STR_KEY_NT = "\\[vdo_nt\\]";

    /** Label to be used in the playlist and ad fetch URLs for ad type. */
    static final String REPLACE_STR_KEY_ADTYPE = "\\[vdo_at\\]";

    /** Label to be used in the playlist and ad fetch URLs for the signature. */
    static final String REPLACE_STR_KEY_SIGN = "\\[vdo_sign\\]";

    /**
     * Label to be used in the playlist and ad fetch URLs for session start
     * time.
     */
    static final String REPLACE_STR_KEY_ST = "\\[vdo_st\\]";

    /**
     * Label to be used in the playlist and ad fetch URLs for current session
     * time.
     */
    static final String REPLACE_STR_KEY_DUR = "\\[vdo_du\\]";

    /** Label to be used in the playlist and ad fetch URLs for current time. */
    static final String REPLACE_STR_KEY_TS = "\\[vdo_ts\\]";

    /**
     * Label to be used in the playlist and ad fetch URLs for current active
     * measure.
     */
    static final String REPLACE_STR_KEY_MEAS = "\\[vdo_measure\\]";

    /**
     * Label to be used in the playlist and ad fetch URLs for operating system.
     */
    static final String REPLACE_STR_KEY_OS = "\\[vdo_os\\]";

    /** Keys for channel settings. */
    static String CHSETTINGS_SKIPAS = "skipas";
    static String CHSETTINGS_CHID = "channelid";
    static String CHSETTINGS_MAXCACHED_DICT = "maxcached";

    /** Duration of banner ad. */
    static final int BANNER_AD_DURATION = 30;

    /** Button 'Skip' to be shown before the App is shown to the user. */
    static final String STR_BUTTON_SKIP_BEFORE_PREAPP = "Loading app ...";

    /** Button 'Skip' to be shown once the ad can be skipped. */
    static final String STR_BUTTON_SKIP_AFTER = "Skip";

    /** Button 'Skip' to be shown before In-App to the user. */
    static final String STR_BUTTON_SKIP_BEFORE_INAPP = "";

    /** Button 'Learn more' to be show for an ad. */
    static final String STR_BUTTON_LEARN_MORE = "Learn more";

    /** Attribution label to be shown at the bottom of the ad. */
    static final String STR_BUTTON_ELMELIA = "Ads by AdProvider";

    /** Seconds before the ad can be skipped. */
    static AtomicInteger skipSecs = new AtomicInteger(5);

    /** Active channel. */
    static AtomicInteger chId = new AtomicInteger(-1);

    /** Duration of active ad. */
    static AtomicInteger adDuration = new AtomicInteger(BANNER_AD_DURATION);

    /** Whether the SDK has been initialized. */
    static boolean initialized = false;

    /** Tag for the device. */
    static String devId = "noinit";

    /** Name of the cache directory for ads, and prefix of ad file names. */
    static String VDO_DIR_NAME = "vdo_239vhqeqf";
    /**
     * The derived prefix is the directory name followed by an underscore.
     */
    static String AD_FILE_PREFIX = VDO_DIR_NAME + "_";

    /** Helper class for logging messages. */
    static class VLog {
        static int level = Log.ERROR;

        /** Trace output is disabled. */
        public static void x(Object src, String msg) {
        }

        static void e(Object src, String msg) {
            log(Log.ERROR, src, msg);
        }

        static void w(Object src, String msg) {
            log(Log.WARN, src, msg);
        }

        static void i(Object src, String msg) {
            log(Log.INFO, src, msg);
        }

        static void d(Object src, String msg) {
            log(Log.DEBUG, src, msg);
        }

        static void v(Object src, String msg) {
            log(Log.VERBOSE, src, msg);
        }

        private static void log(int prio, Object src, String msg) {
            // Android priorities rise from VERBOSE to ERROR, so with level at ERROR only error and
            // assert messages print. Lowering level enables d, i and w output.
            if (prio >= level) {
                Log.println(prio, LOG, getName(src) + ":" + msg);
            }
        }
    }

    /** Tag for logging messages. */
    private final static String LOG = "VDO";

    /**
     * Convert the exception passed into the corresponding stack string.
     * 
     * @param e Exception for which the stack is required.
     * @return Exception as the stack
     */
    static String getExceptionStack(Exception e) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        // Closing flushes the PrintWriter into the StringWriter before the text is read.
        pw.close();

        return sw.toString();
    }

    /**
     * Helper function to get name given an object.
     * 
     * @param object Object for which the name is required.
     * @return Name of the object.
     */
    static String getName(Object object) {
        String name = "";
        if (object == null) {
            name = "";
        } else if (object instanceof String) {
            name = (String) object;
        } else {
            name = object.getClass().getName();
            // When there is no dot, lastIndexOf returns -1 and index becomes 0, so the whole name
            // is kept. For example, "a.b.Foo" gives "Foo", while a nested class keeps its "$"
            // form, such as "Elmelia$VLog".
            int index = name.lastIndexOf('.') + 1;
            if (index > 0) {
                name = name.substring(index);
            }
        }
        return name;
    }

    /**
     * Function to do multiple replaces for a given string.
     * 
     * @param str Original string.
     * @param replaceVals Map containing the values to be replaced.
     * @return Resultant string after replacing all the values.
     */
    static String replaceVars(String str, Map<String, String> replaceVals) {

        String new_str = str;
        for (String key : replaceVals.keySet()) {
            // Keys are regex patterns and every match is replaced. HashMap order is unspecified,
            // so no value should contain another label.
            new_str = new_str.replaceAll(key, replaceVals.get(key));
        }

        VLog.x("Elmelia", str + " converted to " + new_str);

        return new_str;
    }

    /**
     * Initialize replace map.
     * 
     * @param cid Campaign Id.
     * @param adId Ad Id.
     * @param type Ad type.
     * @param ak API key.
     * @return Map of replace arguments.
     */
    static Map<String, String> createInitReplaceMap(String cid,
            String adId,
            AdType type,
            String ak) {
        Map<String, String> replaceVals = new HashMap<String, String>();
        replaceVals.put(Elmelia.REPLACE_STR_KEY_VER, Elmelia.PLAYLIST_VER);
        replaceVals.put(Elmelia.REPLACE_STR_KEY_AK, ak);
        replaceVals.put(Elmelia.REPLACE_STR_KEY_CID, cid);
        replaceVals.put(Elmelia.REPLACE_STR_KEY_ADID, adId);
        // UTF-8 is always supported on Java, so this catch should not run. If it did, the [vdo_dt]
        // label would stay unreplaced.
        try {
            replaceVals.put(Elmelia.REPLACE_STR_KEY_DEVTYPE,
                    URLEncoder.encode("A_" + android.os.Build.MODEL, "UTF-8"));
        } catch (UnsupportedEncodingException exc) {

        }

        replaceVals.put(Elmelia.REPLACE_STR_KEY_DEVID, Elmelia.devId);
        // The ad type must not be null. AdType's toString returns the same text as the constant
        // name.
        replaceVals.put(Elmelia.REPLACE_STR_KEY_ADTYPE, type.toString());

        return replaceVals;
    }

    /**
     * Initialize replace map.
     * 
     * @param cid Campaign Id.
     * @param adId Ad Id.
     * @param type Ad type.
     * @param ak API key.
     * @param ctx Context
     * @return Map of replace arguments.
     */
    static Map<String, String> createInitReplaceMap(String cid,
            String adId,
            AdType type,
            String ak,
            Context ctx) {
        Map<String, String> replaceVals = createInitReplaceMap(cid, adId, type, ak);
        String network = "unknown";
        // Any exception leaves network as "unknown". That covers a missing network-state
        // permission and a null NetworkInfo on devices without that network type.
        try {
            ConnectivityManager conMan = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobile = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            // A connected Wi-Fi is checked first, so it wins even when mobile is available too.
            if (wifi.isConnected()) {
                network = "wifi";
            } else if (mobile.isAvailable()) {
                network = "carrier";
            } else {
                network = "unknown";
            }
        } catch (Exception e) {
            VLog.d("ELMELIA", "No permission to access network state");
        }
        VLog.d("ELMELIA", android.os.Build.VERSION.RELEASE);
        VLog.d("ELMELIA", "network type = " + network);
        VLog.d("ELMELIA", "StartTime = " + VDO.getStartTimeSec(ctx));
        VLog.d("ELMELIA", "Duration "
                + (System.currentTimeMillis() / 1000 - VDO.getStartTimeSec(ctx)));

        replaceVals.put(Elmelia.REPLACE_STR_KEY_NT, network);
        replaceVals.put(Elmelia.REPLACE_STR_KEY_ST, VDO.getStartTimeSec(ctx) + "");
        // Session duration is the current epoch seconds minus the start seconds. For example, a
        // start of 1000 and a current time of 1090 give du=90.
        replaceVals.put(Elmelia.REPLACE_STR_KEY_DUR,
                (System.currentTimeMillis() / 1000 - VDO.getStartTimeSec(ctx)) + "");
        replaceVals.put(Elmelia.REPLACE_STR_KEY_OS, android.os.Build.VERSION.RELEASE);

        return replaceVals;
    }

    /**
     * Create the replacement map to be used before sending the trackers to the
     * server.
     * 
     * @param skipSecs Seconds for which the ad was played.
     * @return Replace map containing (key,value) pairs.
     */
    static Map<String, String> createFinalReplaceMap(int skipSecs) {
        String skipStr = "na";
        // A negative value means no played time and is sent as "na". Zero is sent as "0".
        if (skipSecs >= 0) {
            skipStr = String.valueOf(skipSecs);
        }
        Map<String, String> replaceVals = new HashMap<String, String>();
        // The duration label is reused here to carry the played seconds of the tracker.
        replaceVals.put(Elmelia.REPLACE_STR_KEY_DUR, skipStr);
        // The timestamp is in whole epoch seconds, matching the session values.
        String timeStr = String.valueOf(System.currentTimeMillis() / 1000);
        replaceVals.put(Elmelia.REPLACE_STR_KEY_TS, timeStr);

        return replaceVals;
    }

    /**
     * Add measure to replacement map.
     * 
     * @param replaceVals Existing replacement map.
     * @param measure Measure type.
     */
    static void
            updateReplaceMap(Map<String, String> replaceVals, TrackerType measure) {
        replaceVals.put(REPLACE_STR_KEY_MEAS, measure.toString());
    }

    /**
     * Calculate the MD5 signature of the query part of the given URL and put it
     * in place of the signature label.
     * 
     * @param str URL to be signed.
     * @return Signed String.
     */
    static String signUrl(String str) {
        String md5 = "";
        // Without a '?' the start index becomes 0, so everything before "&t=" is signed. The
        // signed text stops just before "&t=", which keeps the signature parameter out of its own
        // digest.
        int startIndex = str.indexOf('?') + 1;
        int endIndex = str.indexOf("&t=");
        // When either bound is missing or out of order, md5 stays empty and the signature label is
        // replaced with an empty string.
        if (startIndex >= 0 && startIndex < str.length() &&
                endIndex > startIndex && endIndex < str.length()) {
            String substr = str.substring(startIndex, endIndex);
            // A fixed suffix is appended before hashing, so the signature is the MD5 of the query
            // text plus that suffix, not of the query alone.
            substr += "SIGNING_SALT_PLACEHOLDER";
            try {
                MessageDigest digester = MessageDigest.getInstance("MD5");
                byte[] digestVal = digester.digest(substr.getBytes());
                md5 = convertDigest(digestVal);
                VLog.x("Elmelia:signTrk", "substr:" + substr + ". md5:" + md5
                        + ". str:" + str);
            } catch (Exception exc) {
                VLog.i("Elmelia", "Exception while creating digest");
            }
        } else {
            md5 = "";
        }
        // The label is a regex with escaped brackets, and only its first occurrence is replaced.
        return str.replaceFirst(Elmelia.REPLACE_STR_KEY_SIGN, md5);
    }

    /**
     * Convert byte array to a lowercase hex string, two digits per byte.
     * 
     * @param digest Digest of checks for a playlist.
     * @return Hex string of the digest.
     */
    static String convertDigest(byte[] digest) {
        StringBuffer hexDigest = new StringBuffer();
        for (int i = 0; i < digest.length; i++) {
            // Each byte is padded to two hex digits so the result always has two characters per
            // byte: 0x0A gives "0a", and a 16-byte MD5 gives 32 characters.
            if ((digest[i] & 0xFF) < 16) {
                hexDigest.append("0");
            }
            // Masking with 0xFF turns Java's signed byte into 0..255, so -1 becomes "ff" instead
            // of "ffffffff".
            hexDigest.append(Integer.toHexString(digest[i] & 0xFF));
        }
        return hexDigest.toString();
    }

    /**
     * Given the digest, see if md5 check matches that of the digest.
     * 
     * @param digest Digest for a given playlist.
     * @param md5check Actual check
     * @return true if check if valid else false.
     */
    static boolean isCheckValid(byte[] digest, String md5check) {
        String check = convertDigest(digest);
        // Case is ignored so an upper-case check string still matches the lower-case hex produced
        // here.
        boolean valid = check.equalsIgnoreCase(md5check);
        VLog.d("isCheckValid", "match = " + valid + "("
                + check + "," + md5check + ")");
        return valid;
    }

    /**
     * Get stream for writing to file containing the ad.
     * 
     * @param ctx Application context.
     * @param fileName Name of the file for which ad content has to be written
     *            to.
     * @return Stream for the file provided.
     * @throws FileNotFoundException
     */
    static FileOutputStream getFileOutputStream(Context ctx, String fileName) throws FileNotFoundException {
        File dir = new File(ctx.getCacheDir(), VDO_DIR_NAME);
        File f;
        FileOutputStream out;
        try {
            // The return value of mkdir is ignored; it returns false when the directory already
            // exists. Only one level is created under the app cache directory.
            dir.mkdir();
        } catch (Exception exc) {
            VLog.w("", "Exception while creating Elmelia cache dir: " + dir);
        }
        f = new File(dir, fileName);
        // Opening the stream truncates an existing file of the same name. If the directory could
        // not be created, FileNotFoundException is thrown.
        out = new FileOutputStream(f);
        return out;
    }

    /**
     * Move file.
     * 
     * @param ctx Application context.
     * @param scrFileName Source filename.
     * @param dstFileName Destination filename.
     */
    static void moveFile(Context ctx, String scrFileName, String dstFileName) {
        File dir = new File(ctx.getCacheDir(), VDO_DIR_NAME);
        File scrFile = new File(dir, scrFileName);
        File dstFile = new File(dir, dstFileName);
        // Source and destination share the ads directory. A failed rename is not reported and
        // leaves the source file in place.
        scrFile.renameTo(dstFile);
    }

    /**
     * Delete file.
     * 
     * @param ctx Application context.
     * @param filename Name of the file to be deleted.
     */
    static void deleteFile(Context ctx, String filename) {
        try {
            File dir = new File(ctx.getCacheDir(), VDO_DIR_NAME);
            File f = new File(dir, filename);
            // Deleting a file that does not exist simply returns false, so this is harmless when
            // called on a missing file.
            f.delete();
        } catch (Exception e) {

        }
    }

    /**
     * Get Input stream for Ad file.
     * 
     * @param ctx Application context.
     * @param fileName Name of the file whose ad content needs to be played.
     * @return Data stream of the file requested, or null if it cannot be
     *         opened.
     * @throws FileNotFoundException
     */
    static FileInputStream getFileInputStream(Context ctx,
            String fileName) throws FileNotFoundException {
        File dir = new File(ctx.getCacheDir(), VDO_DIR_NAME);
        File f = new File(dir, fileName);
        FileInputStream in = null;
        try {
            in = new FileInputStream(f);
        } catch (Exception exc) {

        }
        // Despite the throws clause, an unopenable file yields null rather than an exception.
        return in;
    }

    /**
     * Check whether the ad file can be opened and its MD5 signature matches
     * the given check. The file is deleted if it is not valid.
     * 
     * @param ctx Application context.
     * @param fileName Name of the ad file to check.
     * @param md5 Signature check against which the existing file is to be
     *            compared
     * @return true if the file matches the signature else false.
     */
    static boolean checkAdFileValidity(Context ctx,
            String fileName,
            String md5) {
        boolean fileValid = false;
        FileInputStream in = null;
        int bytes = 0;
        try {
            in = getFileInputStream(ctx, fileName);
            if (in != null) {
                MessageDigest digester = MessageDigest.getInstance("MD5");
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    digester.update(buf, 0, n);
                    bytes += n;
                }
                fileValid = md5 != null && isCheckValid(digester.digest(), md5);
            }

            VLog.d("checkAdFileValidity", "fileValid=" + fileValid
                    + ". bytes = " + bytes);
        } catch (Exception e) {
            VLog.i("checkAdFileValidity", "Exception while checking file "
                    + fileName + ": " + e);
        } catch (Throwable t) {
            VLog.x("checkAdFileValidity", "Throwable: " + t);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {

                }
            }
        }
        // Deletion happens after the finally block has closed the stream. Any failure, including
        // an unreadable or missing file, removes the file.
        if (fileValid == false) {
            deleteFile(ctx, fileName);
        }
        return fileValid;
    }

    /**
     * Get the directory used to store ads for the given context.
     * 
     * @param ctx Application context.
     * @return Cache directory containing Elmelia ads.
     */
    static File getCacheDir(Context ctx) {
        return new File(ctx.getCacheDir(), VDO_DIR_NAME);
    }

    /** Enumeration of possible tracker types. */
    enum TrackerType {
        /**
         * Clicked on the ad.
         */
        cui,
        /**
         * Amount of time ad was played.
         */
        ato,
        /**
         * Ad was played but not clicked.
         */
        apl
    }

    /** Enumeration of possible ad types. */
    public enum AdType {
        preapp {
            public String toString() {
                return "preapp";
            }
        },
        inapp {
            public String toString() {
                return "inapp";
            }
        },
        banner {
            public String toString() {
                return "banner";
            }
        },
        na {
            public String toString() {
                return "na";
            }
        };
    }

    /** Build the signed playlist URL. */
    static String getPlaylistUrl(String ak) {
        // The fixed "cid" and "adid" values fill labels that PLAYLIST_URL does not contain. This
        // overload also leaves the [vdo_nt], [vdo_st], [vdo_du] and [vdo_os] labels as written,
        // and they are included in the signed text.
        Map<String, String> replaceVals = createInitReplaceMap("cid", "adid",
                AdType.preapp, ak);
        String playlist_url = replaceVars(PLAYLIST_URL, replaceVals);
        // Signing must come after the labels are substituted, because the digest covers the final
        // query text.
        playlist_url = signUrl(playlist_url);
        return playlist_url;
    }

    /** Build the signed playlist URL, including network and session values. */
    static String getPlaylistUrl(String ak, Context ctx) {
        Map<String, String> replaceVals = createInitReplaceMap("cid", "adid",
                AdType.preapp, ak, ctx);
        String playlist_url = replaceVars(PLAYLIST_URL, replaceVals);
        playlist_url = signUrl(playlist_url);
        return playlist_url;
    }

    static void beginSession(Context ctx, String channelId) {
    }

    static void endSession(Context ctx, String channelId) {
    }
}
