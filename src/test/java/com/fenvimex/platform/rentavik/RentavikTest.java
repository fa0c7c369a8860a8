/*
 * Exercises RentavikManager's banner and interstitial zones against the mediation server, and
 * BeePromoReward's promo list and install reward. The first test adds a banner and an interstitial
 * by name and shows the banner. It then follows the banner from a network that fails to one that
 * serves a WebView, hides it, opens the interstitial, and checks pause, resume and destroy through
 * log tags named after each zone. The second test checks that the promo game list is fetched,
 * cached and handed to the delegate, and that a recorded reward is paid once, and only after the
 * promoted package is installed.
 */
package com.fenvimex.platform.rentavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import com.elmelia.client.android.VDOBannerView;
import com.elmelia.client.android.VDOWebActivity;
import com.fenvimex.platform.HostRunner;
import com.fenvimex.platform.StartGame;
import com.fenvimex.platform.rentavik.interstitial.BeePromoReward;
import com.fenvimex.platform.rentavik.interstitial.BeePromoRewardDelegate;
import com.fenvimex.platform.sample_games.GameActivity;
import com.rentavik.lib.ui.RentavikView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLog;

@RunWith(HostRunner.class)
public class RentavikTest {

	private static boolean logged(String tag, String message) throws Exception {
		// Waits up to 12000 for an exact message under a tag; the tags are the names given when
		// the zones were added.
		return StartGame.runUntil(() -> ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.equals(message)), 12000);
	}

	@Test
	public void bannerAndInterstitialShowThroughTheNetworksInTurn() throws Exception {
		GameActivity game = StartGame.game(GameActivity.class);
		RentavikManager manager = RentavikManager.GetInstance();
		manager.setContext(game);
		manager.addRentavikBanner("MonsterSlayer Banner", "monsterslayer-pub", "banner", 0);
		manager.addRentavikInterstitial("MonsterSlayer Interstitial", "monsterslayer-pub", "interstitial", "keyWords=dragon");

		// The banner view is returned at once, and its ad arrives later.
		RentavikView banner = manager.showRentavikBanner("MonsterSlayer Banner", true);
		// The rectangle has no ad, so the banner network after it serves.
		assertTrue(logged("MonsterSlayer Banner", "ivdopia failed to load: "));
		// The network that serves puts a WebView somewhere inside the banner.
		assertTrue(StartGame.runUntil(() -> StartGame.find(banner, WebView.class) != null, 12000));
		VDOBannerView vdo = (VDOBannerView) StartGame.find(banner, VDOBannerView.class);
		// The height is 48 dp turned into pixels and rounded: at density 1.5, 48 * 1.5 + 0.5 =
		// 72.5, cast to 72.
		assertEquals((int) (48 * game.getResources().getDisplayMetrics().density + 0.5f), vdo.getLayoutParams().height);
		WebView page = (WebView) StartGame.find(banner, WebView.class);
		// Calling onPageFinished by hand tells the banner that its ad page has loaded.
		shadowOf(page).getWebViewClient().onPageFinished(page, "about:blank");
		assertTrue(logged("MonsterSlayer Banner", "ivdopia loaded its ad"));
		assertEquals(View.VISIBLE, banner.getVisibility());
		// The boolean-only overload hides the banner shown earlier, which leaves it INVISIBLE
		// rather than GONE.
		manager.showRentavikBanner(false);
		StartGame.runUntil(() -> true);
		assertEquals(View.INVISIBLE, banner.getVisibility());

		manager.showRentavikInterstitial();
		// The interstitial opens as a VDOWebActivity started from the game.
		assertTrue(StartGame.opens(game, VDOWebActivity.class));

		manager.onPause();
		manager.onResume();
		// After the pause and resume, the interstitial logs that it is hidden and the banner logs
		// that it is shown.
		assertTrue(logged("MonsterSlayer Interstitial", "Activity hidden"));
		assertTrue(logged("MonsterSlayer Banner", "Activity shown"));
		manager.onDestroy();
		// onDestroy removes the banner's child views.
		assertEquals(0, banner.getChildCount());

		// A zone that the mediation server does not know: no ad, and nothing on the screen.
		manager.addRentavikBanner("Nowhere", "monsterslayer-pub", "nowhere", View.NO_ID);
		RentavikView nowhere = manager.showRentavikBanner("Nowhere", true);
		assertTrue(logged("Nowhere", "No network has an ad for monsterslayer-pub/nowhere"));
		// A zone with no ad adds nothing to its view.
		assertEquals(0, nowhere.getChildCount());
	}

	@Test
	public void promoListIsCachedAndTheRewardComesOnceThePromotedGameIsInstalled() throws Exception {
		GameActivity game = StartGame.game(GameActivity.class);
		// Thread-safe lists, so the delegate's adds and the test's reads need no locking.
		List<String> lists = new CopyOnWriteArrayList<String>();
		List<Integer> rewards = new CopyOnWriteArrayList<Integer>();
		RentavikManager manager = RentavikManager.GetInstance();
		manager.setContext(game);
		manager.setRewardDelegate(new BeePromoRewardDelegate() {
			public void fenvimexPromoReward(int iAmount) { rewards.add(iAmount); }
			public void fenvimexPromoGameList(String szGameList) { lists.add(szGameList); }
		});
		// Before the fetch completes the cached list is the empty string; the delegate then
		// receives the list.
		assertEquals("", manager.getFenvimexPromoGameList());
		assertTrue(StartGame.runUntil(() -> !lists.isEmpty()));
		// Comma-separated package=flag pairs, as the server returns them.
		String list = "com.fenvimex.dragonrun=0,com.fenvimex.monsterslayer=1,com.fenvimex.fishing=0";
		assertEquals(list, lists.get(0));
		assertEquals(list, manager.getFenvimexPromoGameList());

		BeePromoReward promo = BeePromoReward.getInstance();
		// nbprrwd=50 is the amount later passed to fenvimexPromoReward, nbprsch names the package
		// whose install releases it, and nbprlnk is the link that gets opened.
		String reward = "nbprrwd=50&nbprsch=com.fenvimex.dragonrun&nbprlnk=http://cdn.platform.example/promo/com.fenvimex.dragonrun&nbprpid=spring";
		// With nothing on the device to open the link, the reward is still recorded.
		shadowOf(game.getApplication()).checkActivities(true);
		assertTrue(promo.recordPendingReward(reward, true));
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://cdn.platform.example/promo/com.fenvimex.dragonrun"));
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "com.example.browser";
		browser.activityInfo.name = "Browser";
		// A resolver for this exact link intent lets the second record open the link.
		shadowOf(game.getPackageManager()).addResolveInfoForIntent(link, browser);
		assertTrue(promo.recordPendingReward(reward, true));
		// The started intent carries the link as its data.
		assertEquals(link.getDataString(), shadowOf(game).getNextStartedActivity().getDataString());
		// Back in the game before the promoted game is installed, the reward waits.
		assertFalse(promo.checkPendingReward());
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.fenvimex.dragonrun";
		shadowOf(game.getPackageManager()).installPackage(installed);
		// The install releases the reward: the check pays 50 and returns true, and the next check
		// returns false without paying, so rewards stay [50].
		assertTrue(promo.checkPendingReward());
		assertEquals(List.of(50), rewards);
		assertFalse(promo.checkPendingReward());
		assertEquals(List.of(50), rewards);
	}
}
