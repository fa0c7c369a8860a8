/*
 * Drives the deprecated game launcher on the host test runner: the menu browser dialog and its
 * script bridge, the dated promo page, the standalone browser with its button bar, and the game
 * list XML parser. Each test starts a game activity through StartGame. It then reaches into
 * dialogs and web views through Robolectric shadows, idling the main looper before reading the
 * latest dialog so that any posted show or dismiss has already happened. In each launcher test,
 * GameLauncherManager.getInstance comes before the static menu and promo calls, and the tests read
 * the same launcher page and game list that the manager works with.
 */
package com.fenvimex.platform.sample_games.deprecated.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Button;

import com.fenvimex.platform.HostRunner;
import com.fenvimex.platform.StartGame;
import com.fenvimex.platform.sample_games.GameActivity;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubserver.OutsideServer;

@RunWith(HostRunner.class)
public class LauncherTest {

	/**
	 * Reads a URL's whole body as UTF-8 text and closes the stream even when the read fails.
	 */
	private static String fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/**
	 * Idles the main looper first so that pending dialog work has run, then returns the dialog
	 * created last; the cast throws ClassCastException if that dialog is not a browser dialog.
	 */
	private static BrowserBuilder.BrowserDialog shownDialog() {
		ShadowLooper.idleMainLooper();
		return (BrowserBuilder.BrowserDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void launcherMenuShowsTheGameListAndInstallsAGame() throws Exception {
		GameActivity game = StartGame.game(GameActivity.class);
		List<String> heard = new ArrayList<String>();
		// getInstance already preloads the launcher page in a browser dialog, which is why a
		// dialog exists before RevealMenu. The listener records each callback by name in heard.
		GameLauncherManager manager = GameLauncherManager.getInstance(game, "ko_KR", new GameLauncherManager.GameLaunchListener() {
			public void onShowBrowser() { heard.add("show"); }
			public void onDismissBrowser() { heard.add("dismiss"); }
			public void onLaunchOtherApp() { heard.add("launch"); }
		});
		BrowserBuilder.BrowserDialog preloaded = shownDialog();
		// Clearing drops any callback from the preload, so the check below sees only what
		// RevealMenu causes.
		heard.clear();
		GameLauncherManager.RevealMenu();
		BrowserBuilder.BrowserDialog menu = shownDialog();
		// The preloaded page shows, and is not loaded again.
		assertEquals(preloaded, menu);
		assertTrue(menu.isShowing());
		// The bridge is registered under FenvimexJS, the name the page script calls, and the
		// object behind it is the manager itself.
		assertEquals("https://cdn.example/android/GameLauncher.html", shadowOf(menu.webView).getLastLoadedUrl());
		assertEquals(manager, shadowOf(menu.webView).getJavascriptInterface("FenvimexJS"));
		assertEquals(List.of("show"), heard);

		// Another game of the platform is installed on this device.
		ResolveInfo installed = new ResolveInfo();
		// Registers a launcher activity for another package so that the manager finds that game
		// installed: its list entry below ends with true, and the uninstalled game's entry ends
		// with false.
		installed.activityInfo = new ActivityInfo();
		installed.activityInfo.packageName = "com.fenvimex.dragonrun";
		installed.activityInfo.name = "Main";
		shadowOf(game.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), installed);
		// The page hands the list that it fetched to the app.
		List<String> page = new ArrayList<String>();
		// loadUrl records each URL, or a marker when it is called off the main thread, so the
		// checks below also prove that the manager runs its script calls on the UI thread.
		manager.onShowBrowser(new WebView(game) {
			public void loadUrl(String url) { page.add(Looper.myLooper() == Looper.getMainLooper() ? url : "off the UI thread"); }
		});
		// The list URL is the launcher page URL with its file name swapped; loadGameList takes the
		// XML text itself, not the URL.
		manager.loadGameList(fetch("https://cdn.example/android/GameLauncher.html".replace("GameLauncher.html", "GameList.xml")));
		// Three script calls are expected: one that removes all entries, then one addGameData per
		// listed game whose last argument says whether the game is installed.
		assertTrue(StartGame.runUntil(() -> page.size() == 3));
		assertEquals("javascript:removeGameData('all')", page.get(0));
		assertTrue(page.get(1), page.get(1).startsWith("javascript:addGameData('com.fenvimex.dragonrun','market://details?id=com.fenvimex.dragonrun','드래곤 런',"));
		assertTrue(page.get(1), page.get(1).endsWith(",true)"));
		assertTrue(page.get(2), page.get(2).contains("'Monster Fishing'") && page.get(2).endsWith(",false)"));

		// Installing only starts an ACTION_VIEW intent for the download link.
		manager.installGame("market://details?id=com.fenvimex.fishing");
		Intent market = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.fenvimex.fishing", market.getDataString());

		GameLauncherManager.HideMenu();
		ShadowLooper.idleMainLooper();
		assertFalse(menu.isShowing());
		// The second show comes from the direct onShowBrowser call above, the only show between
		// RevealMenu and HideMenu.
		assertEquals(List.of("show", "show", "dismiss"), heard);
		GameLauncherManager.RevealMenu();
		assertTrue(shownDialog().isShowing());
		assertEquals("show", heard.get(3));
		// The page's Close button, as its script calls the bridge.
		Matcher close = Pattern.compile("FenvimexJS\\.(\\w+)\\(\\)\">Close").matcher(fetch("https://cdn.example/android/GameLauncher.html"));
		assertTrue(close.find());
		// getMethod finds only public methods, so the bridge method that the page calls must be
		// public on the manager.
		GameLauncherManager.class.getMethod(close.group(1)).invoke(manager);
		assertFalse(shownDialog().isShowing());
	}

	@Test
	public void promoShowsOnlyInsideItsDates() throws Exception {
		GameActivity game = StartGame.game(GameActivity.class);
		// The promo path runs here with no launch listener at all.
		GameLauncherManager.getInstance(game, "en", null);
		long now = System.currentTimeMillis();
		// 86400000 ms is one day, so the promo window runs from a day ago to a day ahead and now
		// falls inside it.
		OutsideServer.launcher().setPromo("https://promo.example/spring.html", new Date(now - 86400000), new Date(now + 86400000));
		ShadowLooper.idleMainLooper();
		// The dialog present before ShowPromo, kept so the wait below can tell when a different
		// one opens.
		BrowserBuilder.BrowserDialog before = shownDialog();
		GameLauncherManager.ShowPromo();
		// The promo shows later rather than at once, so the test polls until a different dialog is
		// latest and showing.
		assertTrue(StartGame.runUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing()));
		BrowserBuilder.BrowserDialog promo = shownDialog();
		assertEquals("https://promo.example/spring.html", shadowOf(promo.webView).getLastLoadedUrl());
		((GamePromo) shadowOf(promo.webView).getJavascriptInterface("FenvimexJS")).openUrl("market://details?id=com.fenvimex.dragonrun");
		assertFalse(promo.isShowing());
		assertEquals("market://details?id=com.fenvimex.dragonrun", shadowOf(game).getNextStartedActivity().getDataString());

		// This window starts a day from now, so now falls before it and no promo may open.
		OutsideServer.launcher().setPromo("https://promo.example/summer.html", new Date(now + 86400000), new Date(now + 2 * 86400000));
		GameLauncherManager.ShowPromo();
		// A condition that never holds makes runUntil wait out its whole limit of 2000, giving a
		// late promo every chance to appear.
		StartGame.runUntil(() -> false, 2000);
		// The latest dialog is still the first promo, so no new dialog opened.
		assertEquals(promo, shownDialog());
	}

	@Test
	public void browserWithButtonBarGoesBackForwardAndCloses() throws Exception {
		GameActivity game = StartGame.game(GameActivity.class);
		// The maximum size caps the dialog: the content takes that size less a margin of 20
		// density-independent pixels, rounded to whole pixels.
		BrowserBuilder.getInstance().setBrowserMaxSize(300, 200);
		BrowserBuilder.OpenUrl(game, "https://cdn.example/android/GameLauncher.html", BrowserBuilder.NO_TEXT_BUTTON,
				BrowserBuilder.NO_TEXT_BUTTON, BrowserBuilder.NO_TEXT_BUTTON, null);
		// With all three labels set to NO_TEXT_BUTTON the browser still gets its button bar, so
		// the content has two children against the plain browser's one below.
		BrowserBuilder.BrowserDialog browser = shownDialog();
		assertTrue(browser.isShowing());
		assertEquals(2, browser.content.getChildCount());
		// Example: at density 1.5 the margin is (int)(30 + 0.5) = 30, giving content of 270 by
		// 170.
		int margin = (int) (20 * game.getResources().getDisplayMetrics().density + 0.5f);
		assertEquals(300 - margin, browser.content.getLayoutParams().width);
		assertEquals(200 - margin, browser.content.getLayoutParams().height);
		// A link on the page's own site loads in place; another site opens outside.
		shadowOf(browser.webView).getWebViewClient().shouldOverrideUrlLoading(browser.webView, "https://cdn.example/android/help.html");
		assertEquals("https://cdn.example/android/help.html", shadowOf(browser.webView).getLastLoadedUrl());
		shadowOf(browser.webView).getWebViewClient().shouldOverrideUrlLoading(browser.webView, "https://elsewhere.example/");
		assertEquals("https://cdn.example/android/help.html", shadowOf(browser.webView).getLastLoadedUrl());
		assertEquals("https://elsewhere.example/", shadowOf(game).getNextStartedActivity().getDataString());

		// Buttons 3, 4 and 5 are back, forward and close. Only going back is enabled here, so
		// forward makes no call.
		shadowOf(browser.webView).setCanGoBack(true);
		((Button) browser.findViewById(3)).performClick();
		assertEquals(1, shadowOf(browser.webView).getGoBackInvocations());
		((Button) browser.findViewById(4)).performClick();
		assertEquals(0, shadowOf(browser.webView).getGoForwardInvocations());
		((Button) browser.findViewById(5)).performClick();
		assertFalse(browser.isShowing());

		// true with null labels gives a plain browser without the bar.
		BrowserBuilder.OpenUrl(game, "https://cdn.example/android/GameLauncher.html", true, null, null, null);
		BrowserBuilder.BrowserDialog plain = shownDialog();
		assertEquals(1, plain.content.getChildCount());
		// dismissCurrentBrowserDialog closes the browser dialog that the builder opened last.
		BrowserBuilder.getInstance().dismissCurrentBrowserDialog();
		assertFalse(plain.isShowing());
	}

	@Test
	public void gameListPrefersTheLanguageFallsBackToEnglishKeepsAndroidLinksAndDropsGamesWithoutLinks() {
		// Three games: the first has ko and en text plus Android and iOS links, the second has
		// only en text, and the third has an Android link with no DownloadUrl.
		String xml = "<GameList>"
				+ "<Game><GameDescription><Lang name=\"ko\"><Title>드래곤 런</Title><Image>ko.png</Image></Lang><Lang name=\"en\"><Title>Dragon Run</Title><Image>en.png</Image></Lang></GameDescription>"
				+ "<GameLinks><Device name=\"Android\"><Url>a.b</Url><DownloadUrl>market://a.b</DownloadUrl></Device>"
				+ "<Device name=\"iOS\"><Url>ab://</Url><DownloadUrl>https://apps.example/ab</DownloadUrl></Device></GameLinks></Game>"
				+ "<Game><GameDescription><Lang name=\"en\"><Title>Fishing</Title></Lang></GameDescription>"
				+ "<GameLinks><Device name=\"Android\"><Url>c.d</Url><DownloadUrl>market://c.d</DownloadUrl></Device></GameLinks></Game>"
				+ "<Game><GameDescription><Lang name=\"ko\"><Title>링크 없음</Title></Lang></GameDescription>"
				+ "<GameLinks><Device name=\"Android\"><Url>e.f</Url></Device></GameLinks></Game></GameList>";
		GameListXmlParser parser = new GameListXmlParser();
		parser.setLanguage("ko");
		parser.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		List<GameInfo> games = parser.getGameList();
		// The third game is dropped for lacking a download link. The first keeps its Android link
		// and ignores the iOS one.
		assertEquals(2, games.size());
		assertEquals("드래곤 런", games.get(0).title);
		assertEquals("ko.png", games.get(0).imageUrl);
		assertEquals("market://a.b", games.get(0).downloadUrl);
		// The second game has no ko entry, so its en title is used; with no description element,
		// its description stays null.
		assertEquals("Fishing", games.get(1).title);
		assertEquals("market://c.d", games.get(1).downloadUrl);
		assertNull(games.get(1).description);
	}
}
