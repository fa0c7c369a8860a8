package com.fenvimex.platform.libs.nbfacebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.webkit.CookieManager;

import com.fenvimex.monsterslayer.MonsterSlayerConnectDelegate;
import com.fenvimex.platform.HostRunner;
import com.fenvimex.platform.StartGame;
import com.fenvimex.platform.sample_games.GameActivity;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import stubserver.OutsideServer;

@RunWith(HostRunner.class)
public class FacebookTest {

	@Test
	public void logInFindFriendsInviteAndLogOut() throws Exception {
		GameActivity game = StartGame.game(GameActivity.class);
		// StartGame.unity skips the messages already sent, so an earlier message with the same
		// method name cannot satisfy a later wait.
		int sent = UnityPlayer.getSentMessages().size();
		FacebookManager facebook = FacebookManager.CreateInstance(new MonsterSlayerConnectDelegate(), "fb-4711", "secret", "fb4711://authorize");
		assertFalse(facebook.isLoggedIn());
		facebook.login();
		StartGame.signIn(game, "ada@example.com", "lovelace");
		StartGame.unity(sent, "FacebookDidLogin");
		assertTrue(facebook.isLoggedIn());
		String token = facebook.GetFacebookToken();
		// The sign-in is expected to yield a 32-character token.
		assertEquals(32, token.length());

		// The next start restores the saved session: logging in needs no sign-in screen.
		FacebookManager.Initialize();
		facebook = FacebookManager.CreateInstance(new MonsterSlayerConnectDelegate(), "fb-4711", "secret", "fb4711://authorize");
		assertEquals(token, facebook.GetFacebookToken());
		// Recounting here makes the waits that follow see only messages from the restored session;
		// each later wait looks for its own method name, so they can share this count.
		sent = UnityPlayer.getSentMessages().size();
		facebook.login();
		StartGame.unity(sent, "FacebookDidLogin");

		facebook.getUserId();
		JSONObject user = new JSONObject(StartGame.unity(sent, "FacebookGetUserIdDidComplete"));
		assertEquals("100001", user.getString("id"));
		assertEquals("Ada", user.getString("first_name"));
		assertEquals("Lovelace", user.getString("last_name"));

		facebook.TryGetFacebookFriendsWithApp();
		// The argument is the friend count, "2", and the friends' details are then read by index.
		assertEquals("2", StartGame.unity(sent, "FacebookGetFriendsWithAccessTokenDidComplete"));
		assertEquals("Bo Park", new JSONObject(facebook.getFriendInfo(0)).getString("name"));
		assertEquals("Di Lee", new JSONObject(facebook.getFriendInfo(1)).getString("name"));

		// After this lookup, index 0 is expected to hold the friend with uid 100003.
		facebook.TryGetFacebookFriendsWithoutApp();
		StartGame.unity(sent, "FacebookInviteFriendsDidComplete");
		assertEquals(100003, new JSONObject(facebook.getFriendInfo(0)).getLong("uid"));

		facebook.publishPost(null, "I slew a dragon", null, "Monster Slayer", null, "https://connect.gameplatform.example/", "Play", "https://connect.gameplatform.example/");
		assertTrue(StartGame.runUntil(() -> OutsideServer.facebook().getPosts().stream().anyMatch(p -> p.contains("I slew a dragon"))));

		String platform = "https://dev2-portal.gameplatform.example/";
		CookieManager.getInstance().setCookie(platform, "session=42");
		// Logging out of Facebook is expected to leave the platform site's cookie untouched.
		facebook.logout();
		assertFalse(facebook.isLoggedIn());
		assertEquals("session=42", CookieManager.getInstance().getCookie(platform));
	}

	@Test
	public void aCancelledOrRefusedSignInIsNoLogIn() throws Exception {
		GameActivity game = StartGame.game(GameActivity.class);
		int sent = UnityPlayer.getSentMessages().size();
		FacebookManager facebook = FacebookManager.CreateInstance(new MonsterSlayerConnectDelegate(), "fb-cancel", "secret", "fbc://authorize");
		facebook.login();
		// A null login makes signIn press cancel instead of log in.
		StartGame.signIn(game, null, null);
		StartGame.unity(sent, "FacebookDidNotLogin");
		assertFalse(facebook.isLoggedIn());

		// Without a login, a user id request is expected to report
		// FacebookGetUserIdDidNotComplete.
		facebook.getUserId();
		StartGame.unity(sent, "FacebookGetUserIdDidNotComplete");
	}
}
