/*
 * Drives a game launcher page shown in a BrowserBuilder dialog for one Activity. Construction
 * preloads the page in a hidden dialog on the UI thread. RevealMenu opens it at most once until
 * the dialog is dismissed, and the manager serves as both the dialog's listener and its JavaScript
 * interface object. loadGameList parses game XML on a worker thread, drops the running app, marks
 * installed packages and pushes each entry into the page through javascript: URLs on the UI
 * thread; this needs the WebView handed over in onShowBrowser. openGame starts another installed
 * package and ends this process, and installGame opens a download URL.
 */
package com.fenvimex.platform.sample_games.deprecated.launcher;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebView;

import com.fenvimex.platform.JLogger;
import com.fenvimex.platform.sample_games.deprecated.launcher.BrowserBuilder.BrowserConfig;
import com.fenvimex.platform.sample_games.deprecated.launcher.BrowserBuilder.BrowserDialog;
import com.fenvimex.platform.sample_games.deprecated.launcher.BrowserBuilder.BrowserListener;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

public class GameLauncherManager implements BrowserListener {

    public interface GameLaunchListener {

        void onShowBrowser();

        void onDismissBrowser();
        
        void onLaunchOtherApp();
        
    }

    private static final String LAUNCHER_HTML_URL = "https://cdn.example/android/GameLauncher.html";

    private static GameLauncherManager instance;

    /**
     * The dialog preloaded by the constructor, kept static so RevealMenu can pass it for reuse; it
     * is assigned only once the posted runnable has run.
     */
    private static BrowserDialog browserDialog;
    
    private final Activity activity;

    /**
     * Two-letter language code handed to the XML parser.
     */
    private final String language;

    private final BrowserBuilder browserBuilder;

    /**
     * Set in onShowBrowser and cleared after each list load, so a list load only reaches the page
     * while a fresh handle is held.
     */
    private WebView webView;

    private final GameLaunchListener gameLaunchListener;
    
    private BrowserConfig browserConfig;
    
    /**
     * Trimmed XML waiting for the worker thread; it is nulled after a load.
     */
    private String gameListXmlData;
    
    /**
     * Parsed once and then kept: while it is non-null, new XML is not parsed again and the old
     * list is pushed instead.
     */
    private ArrayList<GameInfo> gameList;
    
    /**
     * Stops RevealMenu from opening the menu twice; onDismissBrowser resets it.
     */
    private boolean shown;

    private GameLauncherManager(Activity activity, String language, GameLaunchListener gameLaunchListener) {
        this.activity = activity;
        // Keeps the first two characters of the trimmed value, so " english " gives "en" and
        // "FR_ca" gives "FR"; null, or fewer than two characters, gives "en".
        this.language = (language != null && language.trim().length() >= 2) ? language.trim().substring(0, 2) : "en";

        this.browserBuilder = BrowserBuilder.getInstance();
        this.gameLaunchListener = gameLaunchListener;

        // The manager itself is both the listener and the JavaScript interface here, with the bar
        // off and a transparent background.
        this.browserConfig = new BrowserConfig(
                // activity
                activity,
                // url
                LAUNCHER_HTML_URL,
                // transparentBackground
                true,
                // backButtonTextResId
                BrowserBuilder.NO_TEXT_BUTTON,
                // forwardButtonTextResId
                BrowserBuilder.NO_TEXT_BUTTON,
                // closeButtonTextResId
                BrowserBuilder.NO_TEXT_BUTTON,
                // enable button bar
                false,
                // javascriptInterface
                this,
                // browserListener
                this);

        // Dialog and WebView creation is posted to the UI thread, so the constructor returns
        // before browserDialog is set.
        this.activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                browserDialog = new BrowserDialog(browserConfig);
                browserDialog.preloadUrl(browserConfig.url);
            }
        });

        this.gameListXmlData = null;
        this.gameList = null;
        this.shown = false;
    }

    /**
     * A new manager, with its own preloaded dialog, is built whenever the activity differs from
     * the held one; later calls with the same activity ignore their language and listener.
     */
    public static GameLauncherManager getInstance(Activity activity, String language, GameLaunchListener gameLaunchListener) {

        if (isInstanceNull() || instance.activity != activity) {
            instance = new GameLauncherManager(activity, language, gameLaunchListener);
        }
        return instance;
    }

    public static void RevealMenu() {

        if (isInstanceOrInstanceActivityNull()) {
            return;
        }

        // The check and the set happen together under the instance monitor, so two concurrent
        // calls cannot both get past it.
        synchronized (instance) {
            if (instance.shown) {
                return;
            }

            instance.shown = true;
        }

        // Passes the preloaded dialog, which BrowserBuilderTask reuses; because its URL already
        // matches, show does not reload the page.
        BrowserBuilder.OpenUrl(instance.activity,
                               LAUNCHER_HTML_URL,
                               true,
                               instance,
                               instance,
                               browserDialog);
    }

    /**
     * Dismisses whatever dialog the shared builder holds as current; when that is the launcher
     * dialog, this fires onDismissBrowser.
     */
    public static void HideMenu() {
        if (isInstanceNull() || instance.browserBuilder == null) {
            return;
        }
        instance.browserBuilder.dismissCurrentBrowserDialog();
    }

    public static void ShowPromo() {
        if (isInstanceOrInstanceActivityNull() || instance.browserBuilder == null) {
            return;
        }
        // Runs on a new thread with the activity and the shared builder.
        GamePromo gamePromo = new GamePromo(instance.activity, instance.browserBuilder);
        new Thread(gamePromo).start();
    }

    @Override
    public void onShowBrowser(WebView webView) {
        // Saved so that populateGameList can push entries into this page.
        this.webView = webView;
        if (this.gameLaunchListener != null) {
            this.gameLaunchListener.onShowBrowser();
        }
    }

    @Override
    public void onDismissBrowser() {
        // Lets RevealMenu open the menu again.
        synchronized(this) {
            this.shown = false;
        }
        if (this.gameLaunchListener != null) {
            this.gameLaunchListener.onDismissBrowser();
        }
    }

    public void log(String message) {
        JLogger.e("Fenvimex", "log " + message);
    }

    @Override
    public void onPageFinished(WebView webView) {
    }

    /**
     * openUrl is used as a package name. If the package has no launch intent, the lookup gives
     * null and the exception from setFlags is swallowed, so nothing happens. Otherwise the
     * listener is notified first, then the other app starts, this activity finishes and the
     * process exits.
     */
    public void openGame(String openUrl) {
        if (isInstanceOrInstanceActivityNull()) {
            return;
        }
        try {
            final Intent intent = instance.activity.getPackageManager().getLaunchIntentForPackage(openUrl);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (instance.gameLaunchListener != null) {
                instance.gameLaunchListener.onLaunchOtherApp();
            }
            instance.activity.startActivity(intent);
            instance.activity.finish();
            System.exit(0);
        } catch (Throwable t) {
            // null pointer exception
        }
    }

    /**
     * Hands the URL to whatever app handles ACTION_VIEW; failures, such as no app to handle it,
     * are swallowed.
     */
    public void installGame(String downloadUrl) {
        if (isInstanceOrInstanceActivityNull()) {
            return;
        }
        try {
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(downloadUrl));
            instance.activity.startActivity(intent);
        } catch (Throwable t) {
            // null pointer exception
        }
    }

    public void terminate() {
        if (this.browserBuilder != null) {
            this.browserBuilder.dismissCurrentBrowserDialog();
        }
    }
    
    /**
     * Null or blank input is ignored; otherwise parsing and pushing run on a new thread, and the
     * page is only updated if onShowBrowser has already supplied the WebView.
     */
    public void loadGameList(String xmlData) {
        if (xmlData == null) {
            return;
        }
        xmlData = xmlData.trim();
        if (xmlData.length() <= 0) {
            return;
        }
        this.gameListXmlData = xmlData;
        
        GameLauncherTask task = new GameLauncherTask(GameLauncherTask.TASK_TYPE_LOAD_GAME_LIST);
        
        new Thread(task).start();
    }
    
    private static void loadGameListTask() {
        if (isInstanceNull()) {
            return;
        }
        
        try {
            if (instance.gameList == null) {
                buildGameList();
            }
            populateGameList();

            // Clearing the WebView makes the next load wait for another onShowBrowser, and
            // clearing the XML drops the text that has been used.
            instance.gameListXmlData = null;
            instance.webView = null;
        } catch (Throwable t) {
            // nothing to do
        }
    }

    private static void buildGameList() {
        if (instance.gameListXmlData == null) {
            return;
        }

        // The bytes use the platform default charset and are parsed from memory.
        final byte[] gameListXmlBytes = instance.gameListXmlData.getBytes();
        if (gameListXmlBytes == null) {
            return;
        }

        ByteArrayInputStream byteArrayInputStream = null;
        try {
            byteArrayInputStream = new ByteArrayInputStream(gameListXmlBytes);
            GameListXmlParser gameListXmlParser = new GameListXmlParser();
            gameListXmlParser.setLanguage(instance.language);
            gameListXmlParser.parse(byteArrayInputStream);
            // If parsing throws before this assignment, gameList stays as it was, and
            // populateGameList returns early while it is still null.
            instance.gameList = gameListXmlParser.getGameList();
            filterInstalledApplications();
        } catch (Throwable t) {
            // nothing to do
        } finally {
            if (byteArrayInputStream != null) {
                try {
                    byteArrayInputStream.close();
                } catch (Throwable t) {
                    // nothing to do
                }
            }
        }
    }

    // Escapes a value for use inside a single-quoted JavaScript string literal.
    private static String escapeJs(String value) {
        if (value == null) {
            return "null";
        }
        // Backslashes are doubled first. If quotes were escaped first, their added backslash would
        // be doubled too, so a'b would become a\\'b and end the literal early. Null gives the text
        // null, which the caller still wraps in quotes.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }
    
    /**
     * Needs a WebView and a non-empty list; otherwise it returns without touching the page.
     */
    private static void populateGameList() {
        if (isInstanceNull()
            || instance.webView == null
            || instance.gameList == null
            || instance.gameList.size() <= 0) {
            return;
        }

        // Copied to locals because loadGameListTask nulls instance.webView right after this
        // returns, before the posted runnable runs.
        final WebView webView = instance.webView;
        final ArrayList<GameInfo> gameList = instance.gameList;

        // The web view is only used on the UI thread.
        instance.activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Clears the page's existing entries first, so a repeated load does not duplicate
                // them.
                webView.loadUrl("javascript:removeGameData('all')");

                final StringBuilder buf = new StringBuilder();
                for (int i = 0; i < gameList.size(); i++) {
                    GameInfo gameInfo = gameList.get(i);
                    buf.setLength(0);
                    // Seven arguments in this order: app URL, download URL, title, image URL,
                    // description and title tag as quoted strings, then installed as a bare true
                    // or false.
                    buf.append("javascript:addGameData(")
                       .append("'").append(escapeJs(gameInfo.appUrl)).append("',")
                       .append("'").append(escapeJs(gameInfo.downloadUrl)).append("',")
                       .append("'").append(escapeJs(gameInfo.title)).append("',")
                       .append("'").append(escapeJs(gameInfo.imageUrl)).append("',")
                       .append("'").append(escapeJs(gameInfo.description)).append("',")
                       .append("'").append(escapeJs(gameInfo.titleTag)).append("',")
                       .append(gameInfo.installed)
                       .append(")");
                    webView.loadUrl(buf.toString());
                }
            }
        });
    }

    /**
     * Each entry's appUrl is compared against package names, so it must hold a package name for
     * the installed flag to be right.
     */
    private static void filterInstalledApplications() {
        if (isInstanceOrInstanceActivityNull()) {
            return;
        }

        if (instance.gameList == null) {
            return;
        }

        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        // Only packages with a launcher activity count as installed; an installed package without
        // one is reported as not installed.
        final List<ResolveInfo> pkgAppsList = instance.activity.getPackageManager().queryIntentActivities(mainIntent,
                                                                                                          0);
        final ArrayList<String> packageNameList = new ArrayList<String>(pkgAppsList.size());

        for (ResolveInfo info : pkgAppsList) {
            packageNameList.add(info.activityInfo.packageName);
        }

        final ArrayList<GameInfo> gameList = instance.gameList;
        String currentApplicationPackageName = instance.activity.getPackageName();

        // Walking backwards lets remove(i) drop the entry for this app without shifting the
        // entries still to visit; with [A, self, B] it checks B, removes self at index 1, then
        // checks A at index 0.
        for (int i = gameList.size() - 1; i >= 0; i--) {
            GameInfo gameInfo = gameList.get(i);
            if (currentApplicationPackageName.equals(gameInfo.appUrl)) {
                gameList.remove(i);
            } else {
                gameInfo.installed = packageNameList.contains(gameInfo.appUrl);
            }
        }
    }

    private static boolean isInstanceNull() {
        return (instance == null);
    }

    /**
     * Dereferences instance, so it is only called after isInstanceNull has returned false.
     */
    private static boolean isInstanceActivityNull() {
        return (instance.activity == null);
    }

    private static boolean isInstanceOrInstanceActivityNull() {
        return (isInstanceNull() || isInstanceActivityNull());
    }
    
    /**
     * Runnable for the worker thread started by loadGameList; only TASK_TYPE_LOAD_GAME_LIST does
     * anything, and any other type value runs nothing.
     */
    private static class GameLauncherTask implements Runnable {
        
        final static int TASK_TYPE_LOAD_GAME_LIST = 0;

        final int taskType;

        public GameLauncherTask(int taskType) {
            this.taskType = taskType;
        }

        @Override
        public void run() {
            switch (this.taskType) {
                case TASK_TYPE_LOAD_GAME_LIST :
                    loadGameListTask();
                    break;
            }
        }

    }

}
