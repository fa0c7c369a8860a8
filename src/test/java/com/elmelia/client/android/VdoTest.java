/*
 * Drives the ad client's banner, in-app and pre-app ads against a stub server, under the host
 * runner. Each test starts a game activity, resets the client's static state, initializes the
 * client with a key and waits for its playlist to load. A listener records every ad callback by
 * name, and the tests poll that record. Full-screen ads are checked by taking the activity the
 * game started, building it with Robolectric and idling the main looper briefly.
 */
package com.elmelia.client.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.fenvimex.platform.HostRunner;
import com.fenvimex.platform.StartGame;
import com.fenvimex.platform.sample_games.GameActivity;

import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import stubserver.OutsideServer;

@RunWith(HostRunner.class)
public class VdoTest {
	/**
	 * A copy-on-write list lets callbacks add entries while runUntil's checks read it, without
	 * locking.
	 */
	private final List<String> heard = new CopyOnWriteArrayList<String>();

	/** Starts the game and the ad client with the key, and waits for its playlist. */
	private GameActivity start(String key) throws Exception {
		GameActivity game = StartGame.game(GameActivity.class);
		// The initialized flag, the loaded flag and the cached property list are static. Clearing
		// them makes every test load its playlist again instead of inheriting the state of an
		// earlier test.
		VDO.isInitialized = false;
		VDO.boLoaded.set(false);
		PropertyList.mPlistHashMap = null;
		VDO.initialize(key, game);
		VDO.setListener(new VDO.AdEventListener() {
			public void displayedBanner(VDOBannerView banner) { heard.add("displayedBanner"); }
			public void noBanner(VDOBannerView banner) { heard.add("noBanner"); }
			public void noInApp(VDOAdObject adObject) { heard.add("noInApp"); }
			public void playedInApp(VDOAdObject adObject) { heard.add("playedInApp"); }
			public void interstitialWillShow(VDOAdObject object) { heard.add("willShow"); }
			public void interstitialDidDismiss(VDOAdObject adObject) { heard.add("didDismiss"); }
			public void noPreApp(VDOAdObject adObject) { heard.add("noPreApp"); }
			public void playedPreApp(VDOAdObject adObject) { heard.add("playedPreApp"); }
			public void bannerTapStarted(VDOBannerView banner) { heard.add("tapStarted"); }
			public void bannerTapEnded(VDOBannerView banner) { heard.add("tapEnded"); }
		});
		// Fails the test if runUntil gives up before the loaded flag is set.
		assertTrue(StartGame.runUntil(() -> VDO.boLoaded.get()));
		return game;
	}

	private boolean heard(String event) throws Exception {
		// True once the named callback is in the record. It passes a longer limit of 12000 for
		// callbacks that follow server work.
		return StartGame.runUntil(() -> heard.contains(event), 12000);
	}

	/** Runs the full-screen ad activity that the client started, past its set-up delay. */
	private static ActivityController<VDOWebActivity> adScreen(Activity game) throws Exception {
		// Peeking waits without taking the intent. The following get then takes it, so the next
		// call to this helper sees the next started activity.
		assertTrue(StartGame.runUntil(() -> shadowOf(game).peekNextStartedActivity() != null));
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(VDOWebActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<VDOWebActivity> screen = Robolectric.buildActivity(VDOWebActivity.class, intent).setup();
		// The 200 ms idle runs work that the activity posted to the main looper during set-up.
		ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
		return screen;
	}

	@Test
	public void bannerShowsItsAdFiresItsTrackerAndIsExpandedWhileItsClickedPageIsOpen() throws Exception {
		GameActivity game = start("vdo-demo-key");
		VDOBannerView banner = new VDOBannerView(game, VDO.STANDARD_BANNER, 0);
		// A standard banner is 48 dp, converted to pixels with rounding. At density 1.5 that is 48
		// × 1.5 + 0.5 = 72.5, which the cast makes 72.
		assertEquals((int) (48 * game.getResources().getDisplayMetrics().density + 0.5f), banner.getLayoutParams().height);
		assertTrue(StartGame.runUntil(() -> banner.getChildCount() > 0));
		// The web page is the first child of the banner's first child. Its loaded HTML must
		// mention the 320x48 size.
		WebView page = (WebView) ((ViewGroup) banner.getChildAt(0)).getChildAt(0);
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("320x48"));
		// The page loads, as a WebView would tell its client.
		shadowOf(page).getWebViewClient().onPageFinished(page, "about:blank");
		assertTrue(heard("displayedBanner"));
		// The stub server must have received a banner tracker whose query holds at=banner&me=apl.
		assertTrue(StartGame.runUntil(() -> OutsideServer.ads().getTrackers().stream().anyMatch(t -> t.contains("at=banner&me=apl"))));

		// A tap opens the clicked page and the banner is expanded until that page closes.
		page.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		// A touch release followed by a URL load is the click. The banner must report itself
		// expanded at once.
		page.loadUrl("https://shop.example/dragon");
		assertTrue(banner.isBannerExpanded());
		// tapStarted must already be recorded when the clicked page's activity starts.
		ActivityController<VDOWebActivity> clicked = adScreen(game);
		assertTrue(heard.contains("tapStarted"));
		// Closing the current banner both finishes the clicked page's activity and clears the
		// expanded state.
		banner.closeCurrentBanner();
		assertTrue(clicked.get().isFinishing());
		assertFalse(banner.isBannerExpanded());

		// A size that is not a known banner size, here 100x20, must end in noBanner.
		new VDOBannerView(game, "100x20", 0);
		assertTrue(heard("noBanner"));
	}

	@Test
	public void inAppAdOpensFullScreenAndClosingItReachesTheListener() throws Exception {
		GameActivity game = start("vdo-demo-key");
		// With no splash bitmap and 30 as the second argument, the request returns the success
		// code and starts the full-screen activity. willShow is recorded by then.
		assertEquals(VDO.VDO_API_SUCCESS, VDO.requestInApp(game).loadAndDisplayAd(null, 30));
		ActivityController<VDOWebActivity> screen = adScreen(game);
		assertTrue(heard.contains("willShow"));
		// The ad view is the first child of the activity's content frame, and it is expected to
		// allow skipping after 1.
		VDOWebViewClient ad = (VDOWebViewClient) ((ViewGroup) screen.get().findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(1, ad.skipAfter);
		// Its links switch to the overlay and back; the page then sits below the top bar again.
		WebView page = (WebView) StartGame.find(ad, WebView.class);
		// The first link carries vdotransparentview=true, which switches the page to the overlay;
		// the second switches it back. A rule value of 0 means ALIGN_PARENT_TOP is unset.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://shop.example/?vdotransparentview=true");
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://shop.example/dragon");
		assertEquals(0, ((RelativeLayout.LayoutParams) page.getLayoutParams()).getRules()[RelativeLayout.ALIGN_PARENT_TOP]);
		// A registered banner that is not expanded leaves the close to the playing ad.
		VDO.currentBannerView = new VDOBannerView(game, VDO.STANDARD_BANNER, 0);
		// Even with a banner registered as current, closeAd must finish the ad screen.
		VDO.closeAd();
		assertTrue(screen.get().isFinishing());
		screen.destroy();
		// playedInApp is awaited only after the screen is destroyed, and didDismiss must be
		// recorded by the same time.
		assertTrue(heard("playedInApp"));
		assertTrue(heard.contains("didDismiss"));

		VDOAdObject later = VDO.requestInApp(game);
		assertEquals(VDO.VDO_API_SUCCESS, later.loadAd(30));
		// A second loadAd while the first is still under way returns the loading code instead of
		// starting again.
		assertEquals(VDO.VDO_API_LOADING, later.loadAd(30));
		assertTrue(StartGame.runUntil(later::isAdReady, 12000));
		later.displayAd();
		adScreen(game);
		// After the ready ad has been displayed, loadAd succeeds once more.
		assertEquals(VDO.VDO_API_SUCCESS, later.loadAd(30));
	}

	@Test
	public void preAppShowsWithinItsTimeOutAndNoAdAfterIt() throws Exception {
		GameActivity game = start("vdo-demo-key");
		Bitmap splash = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		VDOAdObject preApp = VDO.requestPreApp(game);
		// With a splash bitmap and a time-out of 5, the pre-app ad opens its activity. The test
		// then waits until the ad view is the first child of the content frame.
		preApp.loadAndDisplayAd(splash, 5);
		ActivityController<VDOWebActivity> screen = adScreen(game);
		assertTrue(StartGame.runUntil(() -> ((ViewGroup) screen.get().findViewById(android.R.id.content)).getChildAt(0) instanceof VDOWebViewClient));
		// Setting the exit status before finish and destroy is the path after which playedPreApp
		// is expected.
		screen.get().setExitStatus(true);
		screen.get().finish();
		screen.destroy();
		assertTrue(heard("playedPreApp"));
		// The same ad object without a splash image shows its next ad at once.
		preApp.loadAndDisplayAd(null, 5);
		adScreen(game).destroy();

		// Clearing the record keeps the playedPreApp heard earlier from failing the final
		// assertFalse.
		heard.clear();
		game = start("vdo-slow-key");
		VDO.requestPreApp(game).loadAndDisplayAd(splash, 5);
		ActivityController<VDOWebActivity> waiting = adScreen(game);
		// With the slow key, the waiting screen must finish by itself within 9000 and report
		// noPreApp, never playedPreApp.
		assertTrue(StartGame.runUntil(() -> waiting.get().isFinishing(), 9000));
		waiting.destroy();
		assertTrue(heard("noPreApp"));
		assertFalse(heard.contains("playedPreApp"));
	}

	@Test
	public void playlistSettingsAndTrackersAreReadBack() throws Exception {
		PropertyList.mPlistHashMap = null;
		// With the cache cleared and no playlist loaded, any lookup returns null.
		assertNull(PropertyList.getConfigurationObject("chsettings.title"));
		start("vdo-demo-key");
		// Values the demo playlist must give: pre-app time-out 5, minimum fetch time-out 3.0,
		// close button after 2, the title, and the first cache host.
		assertEquals(5, VDOCommons.returnPreAppTimeOut());
		assertEquals(3.0, VDOCommons.returnMinAdFetchTO(), 0);
		assertEquals(2, VDOCommons.showCloseButtonAfter());
		assertEquals("Advertisement", VDOCommons.returnAdTitle());
		assertEquals("serve.adserver.example", VDOCommons.returnCacheIncludeHost()[0]);
		// Dotted keys walk nested dictionaries. inapptracker is a map whose cui entry is a tracker
		// URL containing me=cui.
		assertTrue(((Map<?, ?>) PropertyList.getConfigurationObject("inapptracker")).get("cui").toString().contains("me=cui"));

		// A second playlist is merged into the first.
		PropertyList.initialize(new ByteArrayInputStream("<plist><dict><key>extra</key><string>1</string></dict></plist>".getBytes()));
		// The new key is readable, and an earlier value such as the time-out 5 is still returned.
		assertEquals("1", PropertyList.getConfiguration("extra"));
		assertEquals(5, VDOCommons.returnPreAppTimeOut());
		// Numbers in a list stay in the list; settings without the cache lists have none.
		PropertyList.initialize(new ByteArrayInputStream("<plist><dict><key>chsettings</key><dict><key>ids</key><array><integer>7</integer><integer>9</integer></array></dict></dict></plist>".getBytes()));
		// Integers inside an array come back as a List of Integer, here 7 and 9.
		assertEquals(List.of(7, 9), PropertyList.getConfigurationObject("chsettings.ids"));
		// After this merge both cache lists read null, although the demo playlist returned a cache
		// host before it.
		assertNull(VDOCommons.returnCacheIncludeHost());
		assertNull(VDOCommons.returnCacheExcludeNonHost());
	}
}
