/*
 * Checks the analytics client's session rules against the list of events the stub server received.
 * Events logged while the session is active are sent as JSON with the player id, OS name, app name
 * and version. Events logged while it is paused are dropped, and nothing is sent after the session
 * is destroyed. Sending shows only in the server's list, so each step waits on that list's size.
 */
package com.fenvimex.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenvimex.platform.HostRunner;
import com.fenvimex.platform.StartGame;
import com.fenvimex.platform.sample_games.GameActivity;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import stubserver.OutsideServer;

@RunWith(HostRunner.class)
public class AnalyticsTest {
	@Test
	public void eventsReachTheServerPreparedWithThePlayerAndOnlyWhileTheSessionIsActive() throws Exception {
		GameActivity game = StartGame.game(GameActivity.class);
		List<String> received = OutsideServer.analytics().getEvents();
		// The server's list can hold events from other tests, so it is cleared to make indices 0
		// to 2 this test's events.
		received.clear();
		Analytics.initURL("https://analytics.gameplatform.example/upload");
		assertTrue(Analytics.Initialize(game, "app-key", "events", "monsterslayer", "1.2"));
		Analytics.setFenvimexId(259753432);
		Analytics.setOsName("android-test");
		Analytics.logEvent("purchase", "{\"item\":\"sword\",\"price\":3}", null);
		Analytics.registerEvent("levelUp");
		Analytics.pauseSession();
		// The two events are expected at the server once the session is paused.
		assertTrue(StartGame.runUntil(() -> received.size() == 2));

		JSONObject purchase = new JSONObject(received.get(0));
		// The keys are short: dt is a logged event's name and n a registered event's name, cid is
		// the player id, o the OS name, and a and av the app and its version.
		assertEquals("purchase", purchase.getString("dt"));
		assertEquals("sword", purchase.getJSONObject("attrs").getString("item"));
		assertEquals(259753432, purchase.getInt("cid"));
		assertTrue(purchase.getString("serial").endsWith("-259753432"));
		assertEquals("android-test", purchase.getString("o"));
		assertEquals("monsterslayer", purchase.getString("a"));
		assertEquals("1.2", purchase.getString("av"));
		assertEquals("levelUp", new JSONObject(received.get(1)).getString("n"));

		// Paused: nothing is kept. Resumed: kept and sent when the session stops.
		Analytics.logEvent("ignored", "{}", null);
		Analytics.resumeSession();
		Analytics.logEvent("bossDefeated", "{\"boss\":\"hydra\"}", null);
		Analytics.stopSession();
		assertTrue(StartGame.runUntil(() -> received.size() == 3));
		assertEquals("hydra", new JSONObject(received.get(2)).getJSONObject("attrs").getString("boss"));

		Analytics.destroySession();
		Analytics.resumeSession();
		Analytics.logEvent("afterDestroy", "{}", null);
		Analytics.pauseSession();
		// A condition that never holds makes runUntil wait out its full 1000, so a late send would
		// show up in the count.
		StartGame.runUntil(() -> false, 1000);
		assertEquals(3, received.size());
	}
}
