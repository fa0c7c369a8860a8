package com.meltavex.mobile.rmsdk.core.utils;

import android.content.Context;
import android.util.Xml;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * The SDK's texts, from a strings file in its assets: "values-<language>/<file>" for the
 * device's language, else "values/<file>"; the file holds {@code <string name="key">text</string>}
 * elements.
 */
public final class LocalizationUtil {
    private static final String DEFAULT_FILE = "strings.xml";
    /**
     * One instance per file name, kept for the life of the process.
     */
    private static final Map<String, LocalizationUtil> instances = new HashMap<String, LocalizationUtil>();
    private final Map<String, String> strings = new HashMap<String, String>();

    private LocalizationUtil(Context context, String file) {
        // The language is read once, when a file is first loaded; a later change of locale is not
        // seen.
        String language = Locale.getDefault().getLanguage();
        // The default folder is read first, so the language's texts replace its entries key by
        // key.
        for (String folder : new String[] { "values", "values-" + language }) {
            try {
                InputStream in = context.getAssets().open(folder + "/" + file);
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(in, "UTF-8");
                for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                    if (event == XmlPullParser.START_TAG && "string".equals(parser.getName())) {
                        String key = parser.getAttributeValue(null, "name");
                        // nextText reads the element's text. When a name repeats, the last text
                        // wins.
                        strings.put(key, parser.nextText());
                    }
                }
                in.close();
            } catch (Exception e) {
                // no texts for this language
            }
        }
    }

    public static LocalizationUtil getInstance(Context context) {
        return getInstance(context, DEFAULT_FILE);
    }

    public static synchronized LocalizationUtil getInstance(Context context, String file) {
        LocalizationUtil util = instances.get(file);
        if (util == null) {
            // Uses the application context, so the kept instances hold no activity.
            util = new LocalizationUtil(context.getApplicationContext(), file);
            instances.put(file, util);
        }
        return util;
    }

    /** The text for the key, or the key itself when the file has none. */
    public String getString(String key) {
        String text = strings.get(key);
        // For example, a missing "share_button_title" shows as "share_button_title".
        return text == null ? key : text;
    }
}
