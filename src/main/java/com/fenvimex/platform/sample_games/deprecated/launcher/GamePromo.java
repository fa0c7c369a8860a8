/*
 * Fetches a small promo text file and may open the URL it names in a browser dialog through
 * BrowserBuilder. This happens only if the URL is not blocked and the current time lies within the
 * file's start and end dates. The file is expected to hold three lines: the URL, then a key=date
 * line for the start, then one for the end. Afterwards close dismisses the dialog and can store
 * the promo URL as blocked in SharedPreferences so later runs skip it, while openUrl handles links
 * chosen from the dialog.
 */
package com.fenvimex.platform.sample_games.deprecated.launcher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.fenvimex.platform.JLogger;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.http.util.ByteArrayBuffer;

public class GamePromo implements Runnable {
	private static final String PROMO_URL = "https://promo.example/promo_list.txt";
	private static final String PROMO_URL_STAGING = "https://stage-promo.example/promo_list.txt";
    /**
     * Starting capacity of the download buffer; the buffer grows if the file is larger.
     */
    private static final int DOWNLOAD_SIZE = 200 * 1024;
    private static final int BUFFER_SIZE = 1024;

    private static final String PREFS_NAME = "GamePromo";
    /**
     * Only one blocked URL is stored, so blocking a new one replaces the previous.
     */
    private static final String PREFS_KEY_BLOCKED_URL = "blockedUrl";

    private final Activity activity;
    private final BrowserBuilder browserBuilder;
    /**
     * Set by run once a non-empty, unblocked URL is read; close uses it for blocking.
     */
    private String initialUrl;

    public GamePromo(Activity activity, BrowserBuilder browserBuilder) {
    	this.activity = activity;
    	this.browserBuilder = browserBuilder;
    }

	@Override
	public void run() {
    	// Any network or read failure gives null here, and run then does nothing.
    	final byte[] data = downloadFromUrl(PROMO_URL);

    	// expected lines: url, start time, end time
    	if (data != null) {
    		final String szDebug = new String(data);
    		JLogger.e("FenvimexLauncher", "download: " + szDebug);


            // Trimming the whole text before splitting keeps a trailing newline from counting as a
            // line; lines after the third are ignored.
            final String[] texts = new String(data).trim().split("\n");

            if (texts == null || texts.length < 3) {
                return;
            }

            this.initialUrl = texts[TEXT_INDEX_URL].trim();

            //empty or already blocked
            if (this.initialUrl.length() == 0 || isBlockedUrl(activity, this.initialUrl)) {
                // Cleared so that a later close(true) stores nothing.
                this.initialUrl = null;
                return;
            }

            Date startDate = getDate(texts[TEXT_INDEX_START_TIME]);
            Date endDate = getDate(texts[TEXT_INDEX_END_TIME]);

            if (startDate == null || endDate == null) {
                return;
            }

            final Date currentDate = new Date();
            // The window includes both ends, since only times strictly before the start or
            // strictly after the end are rejected.
            if (startDate.after(endDate) // end date is earlier than start date
                    || currentDate.before(startDate) 	//too early
                    || currentDate.after(endDate)  		//too late
                    ) {
                return;
            }

            // initialUrl stays set here so that close(true) can block this promo.
            BrowserBuilder.OpenUrl(activity, this.initialUrl, true, this, null, null);
        }
    }

    public void close(boolean block) {
    	this.browserBuilder.dismissCurrentBrowserDialog();

        if (block && this.initialUrl != null) {
        	setBlockedUrl(activity, this.initialUrl);
        }
    }

    public void openUrl(String szUrl) {
    	this.browserBuilder.dismissCurrentBrowserDialog();

        if (szUrl != null) {
    		szUrl = szUrl.trim();
    		if (szUrl.length() > 0) {
    			// Store links go out as a view Intent for another app to handle; any failure to
    			// start it, such as no handler being installed, is swallowed.
    			if (szUrl.startsWith("market://")) {
					try {
			            Intent intent = new Intent(Intent.ACTION_VIEW);
			            intent.setData(Uri.parse(szUrl));
			            activity.startActivity(intent);
					} catch (Throwable t) {
					}
    			}
    			else {
    			    // Any other link opens in a new browser without this promo attached.
    			    BrowserBuilder.OpenUrl(activity, szUrl, false, null, null, null);
    			}
    		}
    	}
    }

    private static boolean isBlockedUrl(Activity activity, String url) {
    	String blockedUrl = getBlockedUrl(activity);
    	// The trimmed promo URL must match the stored one exactly, including case.
    	return (blockedUrl == null ? false : url.equals(blockedUrl));
    }

    private static String getBlockedUrl(Activity activity) {
		String blockedUrl = null;
		try {
	        // Any failure reading preferences counts as no blocked URL.
	        SharedPreferences prefs = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	        blockedUrl = prefs.getString(PREFS_KEY_BLOCKED_URL, null);
		}
		catch (Throwable t) {
		}

		return blockedUrl;
    }

    private static void setBlockedUrl(Activity activity, String url) {
		try {
		    SharedPreferences prefs = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		    prefs.edit().putString(PREFS_KEY_BLOCKED_URL, url).commit();
		}
		catch (Throwable t) {
		}
    }

    private static byte[] downloadFromUrl(String szUrl) {
		InputStream is = null;
		BufferedInputStream bis = null;
		ByteArrayBuffer baf = null;

    	byte[] bytes = null;
        try {
            final URL url = new URL(szUrl);

            final URLConnection urlConn = url.openConnection();
            is = urlConn.getInputStream();
            bis = new BufferedInputStream(is);
            baf = new ByteArrayBuffer(DOWNLOAD_SIZE);

            final byte[] buffer = new byte[BUFFER_SIZE];
            while (true) {
            	// Reads up to 1024 bytes at a time until read reports end of stream with -1.
            	final int bytesRead = bis.read(buffer);
            	if (bytesRead == -1) {
            		break;
            	}
            	baf.append(buffer, 0, bytesRead);
            }

            bytes = baf.toByteArray();
        }
        catch (Throwable t) {
			bytes = null;
        }
        finally {
			if (bis != null) {
				try { bis.close(); } catch (Throwable t1) { }
			}

			if (is != null) {
				try { is.close(); } catch (Throwable t1) { }
			}
        }

        return bytes;
    }

    private static final String TIME_FORMAT = "dd MMM yyyy HH:mm:ss";
    /**
     * Locale.US keeps month abbreviations in English whatever the device locale.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(TIME_FORMAT, Locale.US);
    private static final int TEXT_INDEX_URL = 0;
    private static final int TEXT_INDEX_START_TIME = 1;
    private static final int TEXT_INDEX_END_TIME = 2;

    // parses the value after "=" in a "key=date" line
    private static Date getDate(String szDate) {
        Date date = null;

        final String[] texts = szDate.split("=");

        if (texts != null && texts.length >= 2) {
            try {
                // DateFormat.parse(String) may stop before the end of the text, so a carriage
                // return left after the newline split does not cause a failure; texts[0], the key,
                // is never checked.
                date = DATE_FORMAT.parse(texts[1]);
            }
            catch (Throwable t) {
            }
        }

        return date;
    }
}
