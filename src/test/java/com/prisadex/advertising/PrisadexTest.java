/*
 * Exercises the Prisadex ad path: an AdManager started on a game activity, a ThriftSource that
 * retrieves ads from a URL or a file path and stores them in that manager, and BannerAdView, which
 * shows a stored ad or reports that none is available. The helpers retrieve and shown each drive
 * one retrieval or one banner preparation and turn the outcome into a string for comparison. The
 * second test reaches the banner through a RentavikView and reads the results from log messages
 * tagged with the view's id.
 */
package com.prisadex.advertising;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;

import com.fenvimex.platform.HostRunner;
import com.fenvimex.platform.StartGame;
import com.fenvimex.platform.sample_games.GameActivity;
import com.rentavik.lib.ui.RentavikView;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

@RunWith(HostRunner.class)
public class PrisadexTest {
	/**
	 * The list is copy-on-write so that sync callbacks can add to it while runUntil's predicate
	 * reads it, even if the two happen on different threads.
	 */
	private final List<String> heard = new CopyOnWriteArrayList<String>();

	private final AdManager.SyncListener sync = new AdManager.SyncListener() {
		public void onSyncStarted() { heard.add("started"); }
		public void onSyncFailed(int errorCode) { heard.add("failed " + errorCode); }
		public void onSyncComplete() { heard.add("complete"); }
	};

	/** Retrieves from the source as the service's sync does, and waits for the outcome. */
	private String retrieve(ThriftSource source) throws Exception {
		// Clearing first keeps an earlier outcome from satisfying the wait. The first event heard
		// is returned, for example "complete" or "failed 2".
		heard.clear();
		source.retrieveAds();
		assertTrue(StartGame.runUntil(() -> !heard.isEmpty()));
		return heard.get(0);
	}

	/**
	 * Reflection reaches setApplicationId on the service. The id chooses the server's answer in
	 * these tests: "ms-prisadex-app" stores two ads, and "ms-unsold-app" stores none.
	 */
	private static void setApplicationId(AdManagerService service, String id) throws Exception {
		Method set = AdManagerService.class.getDeclaredMethod("setApplicationId", String.class);
		set.setAccessible(true);
		set.invoke(service, id);
	}

	private static String shown(GameActivity game) throws Exception {
		BannerAdView banner = new BannerAdView(game);
		banner.setWidth(320);
		banner.setHeight(50);
		banner.setBlockedKeywords("casino");
		banner.setSlotKeywords("rpg");
		// A one-element array lets the anonymous listener write the outcome. It stays "none" if
		// neither callback fires during prepare. If the banner gained a child, that child's
		// content description is appended, giving for example "visible ms-dragon-320".
		String[] outcome = { "none" };
		banner.setAdListener(new AdView.AdListener() {
			public void onAdVisible(AdView adView) { outcome[0] = "visible"; }
			public void onNoAdsAvailable(AdView adView) { outcome[0] = "no ads"; }
			public void onInterstitialDismissed(AdView adView) {}
			public void onFinishedLoadingView(AdView adView) {}
		});
		banner.prepare();
		return outcome[0] + (banner.getChildCount() > 0 ? " " + banner.getChildAt(0).getContentDescription() : "");
	}

	@Test
	public void thriftSourceStoresTheServersAdsOrReportsWhyNot() throws Exception {
		GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
		AdManager manager = AdManager.getInstance();
		manager.setSyncListener(sync);
		manager.start(game);
		// The service field is set asynchronously after start, so the test waits for it before
		// using it.
		assertTrue(StartGame.runUntil(() -> manager.mService != null));
		AdManagerService service = manager.mService;
		setApplicationId(service, "ms-prisadex-app");
		ThriftSource source = new ThriftSource(service);
		assertEquals("complete", retrieve(source));
		// The tablet-sized ad does not fit the screen; of the two others the casino ad is blocked.
		assertEquals(2, manager.getAds().size());
		assertEquals("visible ms-dragon-320", shown(game));
		// A banner given only a width still gets an image child with a drawable.
		assertTrue(((ImageView) new BannerAdView(game) {{ setWidth(320); prepare(); }}.getChildAt(0)).getDrawable() != null);

		// The same answer stored in a file.
		File stored = new File(game.getCacheDir(), "slot-zero.bin");
		// The current source's response is copied into a cache file, so the file-path branch can
		// be checked against the same data.
		try (InputStream in = new URL(source.getSource()).openStream()) {
			Files.write(stored.toPath(), in.readAllBytes());
		}
		// The stored ads are emptied first, so a count of 2 afterwards proves that the file
		// retrieval stored them.
		manager.setAds(List.of());
		source.setSource(stored.getPath());
		assertEquals("complete", retrieve(source));
		assertEquals(2, manager.getAds().size());

		setApplicationId(service, "ms-unsold-app");
		source.setSource("http://a.medialytics.com/ad");
		manager.setAds(List.of());
		assertEquals("complete", retrieve(source));
		assertEquals("no ads", shown(game));

		source.setSource(new File(game.getCacheDir(), "missing.bin").getPath());
		// A missing file and a four-byte file of unreadable content both end in a sync failure
		// with code 2.
		assertEquals("failed 2", retrieve(source));
		Files.write(stored.toPath(), new byte[] { 12, 1, 2, 3 });
		source.setSource(stored.getPath());
		assertEquals("failed 2", retrieve(source));
	}

	@Test
	public void prisadexBannerShowsInARentavikViewOrHandsOn() throws Exception {
		GameActivity game = StartGame.game(GameActivity.class);
		RentavikView slot = new RentavikView(game);
		slot.setRentavikViewId("Prisadex slot");
		slot.setPublisherId("monsterslayer-pub");
		slot.setZoneId("prisadex");
		slot.sendRequestForAd();
		assertTrue(StartGame.runUntil(() -> ShadowLog.getLogsForTag("Prisadex slot").stream().anyMatch(l -> l.msg.equals("prisadex loaded its ad"))));
		BannerAdView banner = (BannerAdView) ((android.view.ViewGroup) slot.getChildAt(0)).getChildAt(0);
		assertEquals("ms-dragon-320", banner.getChildAt(0).getContentDescription());
		slot.destroy();

		RentavikView unsold = new RentavikView(game);
		unsold.setRentavikViewId("Unsold slot");
		unsold.setPublisherId("monsterslayer-pub");
		unsold.setZoneId("prisadex-empty");
		unsold.sendRequestForAd();
		// For the empty zone, the test waits until the slot requests from ivdopia, then expects
		// Prisadex's failure to have been logged already under the same tag.
		assertTrue(StartGame.runUntil(() -> ShadowLog.getLogsForTag("Unsold slot").stream().anyMatch(l -> l.msg.equals("Requested an ad from ivdopia"))));
		assertTrue(ShadowLog.getLogsForTag("Unsold slot").stream().anyMatch(l -> l.msg.equals("prisadex failed to load: No ads available")));
	}
}
