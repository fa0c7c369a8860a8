/*
 * Drives WeiboManager through log-in, posting, friend lookup and log-out. Sign-in runs through
 * StartGame.signIn on whichever activity hosts it. A post starts a ShareActivity from the game,
 * and share builds it and sends. Outcomes arrive as Unity messages, or as calls on an
 * AbstractWeiboEventListener set with setEventListener. The second test first opens the platform
 * dashboard, so the sign-in runs from NBPlatformActivity; the log-in must still complete from
 * there.
 */
package com.fenvimex.platform.libs.nbweibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.fenvimex.monsterslayer.MonsterSlayerConnectDelegate;
import com.fenvimex.platform.HostRunner;
import com.fenvimex.platform.StartGame;
import com.fenvimex.platform.activity.NBPlatformActivity;
import com.fenvimex.platform.data.NBConnect;
import com.fenvimex.platform.libs.nbtwitter.TwitterTest;
import com.fenvimex.platform.sample_games.GameActivity;
import com.unity3d.player.UnityPlayer;
import com.weibo.sdk.android.ShareActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import stubserver.OutsideServer;

@RunWith(HostRunner.class)
public class WeiboTest {

	/** Opens the share screen that the manager started, and sends. */
	public static void share(Activity game) throws Exception {
		// Takes the next started activity off the queue; it must be ShareActivity or the assertion
		// fails.
		Intent started = shadowOf(game).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), started.getComponent().getClassName());
		// The screen's send field is clicked directly once setup has created the screen.
		Robolectric.buildActivity(ShareActivity.class, started).setup().get().send.performClick();
	}

	@Test
	public void logInPostFindFriendsAndLogOut() throws Exception {
		GameActivity game = StartGame.game(GameActivity.class);
		int sent = UnityPlayer.getSentMessages().size();
		WeiboManager weibo = WeiboManager.CreateInstance(new MonsterSlayerConnectDelegate(), "wb-key", "secret", "https://api.weibo.com/oauth2/default.html");
		assertFalse(weibo.isLoggedIn());
		weibo.login();
		StartGame.runUntil(() -> true);
		StartGame.signIn(game, "slayer_cn", "longma");
		assertEquals("1904178193", StartGame.unity(sent, "WeiboDidLogin"));
		assertTrue(weibo.isLoggedIn());

		weibo.postMessageWithImage("I slew a dragon", TwitterTest.picture());
		share(game);
		StartGame.unity(sent, "WeiboPostDone");
		assertTrue(OutsideServer.weibo().getStatuses().stream().anyMatch(s -> s.contains("I slew a dragon")));
		// The server is expected to refuse a 141-character text, which yields WeiboPostFailed.
		weibo.postMessageWithImage("A".repeat(141), TwitterTest.picture());
		share(game);
		StartGame.unity(sent, "WeiboPostFailed");

		// A one-element array lets the anonymous listener set a flag that the lambda below reads,
		// because captured locals must be effectively final.
		boolean[] friends = new boolean[1];
		weibo.setEventListener(new AbstractWeiboEventListener() {
			public void onWeiboRequestFriendSuccess() { friends[0] = true; }
		});
		// Success only sets the flag; the ids are then read from getFriendIds as one
		// comma-separated string.
		weibo.requestFriendIds(1904178193L, 2, 0);
		assertTrue(StartGame.runUntil(() -> friends[0]));
		assertEquals("1642909335,1195230310", weibo.getFriendIds());

		weibo.logout();
		assertFalse(weibo.isLoggedIn());
		// The delegate is set back as the listener so the failed log-in below is reported to
		// Unity.
		weibo.setEventListener(new MonsterSlayerConnectDelegate());
		weibo.login();
		StartGame.runUntil(() -> true);
		// Null credentials give up the sign-in, which ends in WeiboDidNotLogin.
		StartGame.signIn(game, null, null);
		StartGame.unity(sent, "WeiboDidNotLogin");
	}

	@Test
	public void theDashboardsActivityResultReachesTheSignIn() throws Exception {
		GameActivity game = StartGame.game(GameActivity.class);
		WeiboManager weibo = WeiboManager.CreateInstance(new MonsterSlayerConnectDelegate(), "wb-dash", "secret", "https://api.weibo.com/oauth2/default.html");
		NBConnect.getInstance().openDashboardScreenTourPage();
		// The dashboard is built from the intent the game started, so the sign-in below runs on
		// it.
		NBPlatformActivity dashboard = Robolectric.buildActivity(NBPlatformActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
		// Counted after the dashboard opens, so only messages from this log-in are looked at.
		int sent = UnityPlayer.getSentMessages().size();
		weibo.login();
		StartGame.runUntil(() -> true);
		StartGame.signIn(dashboard, "slayer_cn", "longma");
		assertEquals("1904178193", StartGame.unity(sent, "WeiboDidLogin"));
	}
}
