/*
 * Reads a game catalog XML stream into a list of GameInfo records. It keeps only text for the
 * chosen language, with English as a fallback, and only links from Android device blocks. parse
 * builds an android.sax element tree and attaches GameListElementListener instances, each of which
 * picks its behaviour from an element-type code. The listeners share the outer fields: a Lang or
 * Device start event sets flags that the end-text events of that element's children then read.
 * setLanguage must be called before parse to take effect, and getGameList returns the same list
 * that each parse clears and refills.
 */
package com.fenvimex.platform.sample_games.deprecated.launcher;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public final class GameListXmlParser {
    private static final String GAMELIST = "GameList";
    private static final String GAME = "Game";
    private static final String GAMEDESCRIPTION = "GameDescription";
    private static final String LANG = "Lang";
    private static final String TITLE = "Title";
    private static final String IMAGE = "Image";
    private static final String DESCRIPTION = "Description";
    private static final String TITLETAG = "TitleTag";
    private static final String GAMELINKS = "GameLinks";
    private static final String DEVICE = "Device";
    private static final String URL = "Url";
    private static final String DOWNLOADURL = "DownloadUrl";

    private static final String NAME = "name";

    private static final String DEFAULT_LANGUAGE = "en";
    private static final String DEVICE_ANDROID = "Android";

    /**
     * Holds only games that ended with both an app URL and a download URL. getGameList returns
     * this object itself, so callers see later parse results in it.
     */
    private final ArrayList<GameInfo> gameList = new ArrayList<GameInfo>();
    /**
     * True inside a Lang block whose name attribute matches the requested language, ignoring case;
     * set again at every Lang start.
     */
    private boolean languageParseSetting;
    /**
     * True inside a Lang block named "en"; it lets English text fill fields that no
     * matching-language block has set yet.
     */
    private boolean languageParseDefault;
    /**
     * Set at each Device start; it decides whether the Url and DownloadUrl bodies in that block
     * are taken.
     */
    private boolean deviceParseAndroid;

    private String language = DEFAULT_LANGUAGE;
    /**
     * The record being filled between a Game start and its end; null outside a Game element.
     */
    private GameInfo currentGameInfo;

    public void parse(final InputStream xml) {
        // The list is cleared first, so a parse that fails midway leaves the games completed
        // before the error.
        gameList.clear();

        // Only GameList/Game/GameDescription/Lang (for the four text fields) and
        // GameList/Game/GameLinks/Device (for the two links) are listened to; matching elements
        // anywhere else are ignored.
        RootElement root = new RootElement(GAMELIST);

        Element gameElement = root.getChild(GAME);

        Element gameDescriptionElement = gameElement.getChild(GAMEDESCRIPTION);

        Element langElement = gameDescriptionElement.getChild(LANG);
        Element titleElement = langElement.getChild(TITLE);
        Element imageElement = langElement.getChild(IMAGE);
        Element descriptionElement = langElement.getChild(DESCRIPTION);
        Element titleTagElement = langElement.getChild(TITLETAG);

        Element gameLinksElement = gameElement.getChild(GAMELINKS);

        Element deviceElement = gameLinksElement.getChild(DEVICE);
        Element urlElement = deviceElement.getChild(URL);
        Element downloadUrlElement = deviceElement.getChild(DOWNLOADURL);

        // The Game listener is registered for both start and end, because the start creates the
        // record and the end decides whether to keep it.
        GameListElementListener gameElementListener = new GameListElementListener(GameListElementListener.ELEMENT_TYPE_GAME);

        gameElement.setStartElementListener(gameElementListener);
        gameElement.setEndElementListener(gameElementListener);

        langElement.setStartElementListener(new GameListElementListener(GameListElementListener.ELEMENT_TYPE_LANG));

        deviceElement.setStartElementListener(new GameListElementListener(GameListElementListener.ELEMENT_TYPE_DEVICE));

        titleElement.setEndTextElementListener(new GameListElementListener(GameListElementListener.ELEMENT_TYPE_TITLE));
        imageElement.setEndTextElementListener(new GameListElementListener(GameListElementListener.ELEMENT_TYPE_IMAGE));
        descriptionElement.setEndTextElementListener(new GameListElementListener(GameListElementListener.ELEMENT_TYPE_DESCRIPTION));
        titleTagElement.setEndTextElementListener(new GameListElementListener(GameListElementListener.ELEMENT_TYPE_TITLETAG));
        urlElement.setEndTextElementListener(new GameListElementListener(GameListElementListener.ELEMENT_TYPE_URL));
        downloadUrlElement.setEndTextElementListener(new GameListElementListener(GameListElementListener.ELEMENT_TYPE_DOWNLOADURL));

        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // Namespace awareness makes the reader report local names, which the android.sax
            // element tree matches against.
            factory.setNamespaceAware(true);
            XMLReader reader = factory.newSAXParser().getXMLReader();
            reader.setContentHandler(root.getContentHandler());
            reader.parse(new InputSource(xml));
        } catch (final Throwable t) {
            throw new RuntimeException(t);
        }
    }

    public void setLanguage(final String language) {
        this.language = language;
    }

    public ArrayList<GameInfo> getGameList() {
        return gameList;
    }

    /**
     * One class serves every element: elementType picks the branch in each callback, and a
     * callback for a type its switch does not list does nothing.
     */
    private final class GameListElementListener implements StartElementListener, EndTextElementListener, EndElementListener {
        static final int ELEMENT_TYPE_GAME = 0;
        static final int ELEMENT_TYPE_LANG = 1;
        static final int ELEMENT_TYPE_DEVICE = 2;

        static final int ELEMENT_TYPE_TITLE = 3;
        static final int ELEMENT_TYPE_IMAGE = 4;
        static final int ELEMENT_TYPE_DESCRIPTION = 5;
        static final int ELEMENT_TYPE_TITLETAG = 6;
        static final int ELEMENT_TYPE_URL = 7;
        static final int ELEMENT_TYPE_DOWNLOADURL = 8;

        final int elementType;

        public GameListElementListener(int elementType) {
            this.elementType = elementType;
        }

        @Override
        public void start(final Attributes attributes) {
            switch (elementType) {
                case ELEMENT_TYPE_GAME:
                    currentGameInfo = new GameInfo();
                    break;
                case ELEMENT_TYPE_LANG:
                    final String lang = attributes.getValue(NAME);
                    // With language "fr", a Lang block named "FR" sets only the setting flag; with
                    // language "en", both flags become true for the same block.
                    languageParseSetting = lang.equalsIgnoreCase(language);
                    languageParseDefault = lang.equalsIgnoreCase(DEFAULT_LANGUAGE);
                    break;
                case ELEMENT_TYPE_DEVICE:
                    final String device = attributes.getValue(NAME);
                    deviceParseAndroid = device.equalsIgnoreCase(DEVICE_ANDROID);
                    break;
            }
        }

        @Override
        public void end(final String body) {
            switch (elementType) {
                case ELEMENT_TYPE_TITLE:
                    currentGameInfo.title = getValueByLanguage(body, currentGameInfo.title);
                    break;
                case ELEMENT_TYPE_IMAGE:
                    currentGameInfo.imageUrl = getValueByLanguage(body, currentGameInfo.imageUrl);
                    break;
                case ELEMENT_TYPE_DESCRIPTION:
                    currentGameInfo.description = getValueByLanguage(body, currentGameInfo.description);
                    break;
                case ELEMENT_TYPE_TITLETAG:
                    currentGameInfo.titleTag = getValueByLanguage(body, currentGameInfo.titleTag);
                    break;
                case ELEMENT_TYPE_URL:
                    // A non-Android Device block keeps a link taken from an earlier Android block.
                    currentGameInfo.appUrl = getValueByDevice(body, currentGameInfo.appUrl);
                    break;
                case ELEMENT_TYPE_DOWNLOADURL:
                    currentGameInfo.downloadUrl = getValueByDevice(body, currentGameInfo.downloadUrl);
                    break;
            }
        }

        @Override
        public void end() {
            switch (elementType) {
                case ELEMENT_TYPE_GAME:
                    // A game missing either Android link is dropped, even if all its text fields
                    // were found.
                    if (currentGameInfo.appUrl != null && currentGameInfo.downloadUrl != null) {
                        gameList.add(currentGameInfo);
                    }
                    currentGameInfo = null;
                    break;
            }
        }
    }

    /**
     * A matching language always wins, and English fills a field only while it is still null. With
     * language "fr", Lang "en" Title A followed by Lang "fr" Title B gives B. In the reverse order
     * the fr block gives B, and the en block keeps B because the title is no longer null.
     */
    private String getValueByLanguage(final String bodyValue, final String currentValue) {
        return ((languageParseSetting || languageParseDefault && currentValue == null) ? bodyValue : currentValue);
    }

    /**
     * Inside an Android Device block the body is taken; otherwise the current value stays, so
     * among several Android blocks the last one wins.
     */
    private String getValueByDevice(final String bodyValue, final String currentValue) {
        return (deviceParseAndroid ? bodyValue : currentValue);
    }
}
