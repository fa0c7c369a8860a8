/*
 * Drives RenrenManager end to end against the outside server. Each test starts the game, notes how
 * many Unity messages were already sent, calls the manager, then waits through StartGame for the
 * expected message. Log-in goes through the sign-in dialog that login opens, and signIn fills that
 * dialog. Publish results are read from the log rather than from Unity. The second test checks
 * that a cancelled form and wrong credentials both end in RenrenDidNotLogin and leave the manager
 * logged out.
 */
package com.fenvimex.platform.libs.nbrenren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.fenvimex.monsterslayer.MonsterSlayerConnectDelegate;
import com.fenvimex.platform.HostRunner;
import com.fenvimex.platform.StartGame;
import com.fenvimex.platform.sample_games.GameActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import signin.SignInForm;
import stubserver.OutsideServer;

@RunWith(HostRunner.class)
public class RenrenTest {
	/** The user signs in on the sign-in page that the manager shows, or cancels it. */
	private static void signIn(String login, String password) throws Exception {
		// The dialog must be present and also showing, so a dialog from an earlier step that is
		// already dismissed does not count.
		StartGame.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog page = ShadowDialog.getLatestDialog();
		// The form is taken as the first child of the dialog's content view; the cast fails if the
		// page holds anything else there.
		SignInForm form = (SignInForm) ((android.view.ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		form.login.setText(login);
		form.password.setText(password);
		(login == null ? form.cancel : form.logIn).performClick();
		// The page must close after either button; a page that stays open means the click was not
		// handled.
		assertTrue(StartGame.runUntil(() -> !page.isShowing()));
	}

	private static boolean logged(String message) {
		// The whole log text must match exactly, so a message with extra words does not count.
		return ShadowLog.getLogs().stream().anyMatch(l -> l.msg.equals(message));
	}

	@Test
	public void logInReadUsersPublishAndLogOut() throws Throwable {
		StartGame.game(GameActivity.class);
		// Count of messages already sent, passed to each StartGame.unity wait as its starting
		// point.
		int sent = UnityPlayer.getSentMessages().size();
		RenrenManager renren = RenrenManager.CreateInstance(new MonsterSlayerConnectDelegate(), "rr-key", "rr-secret", "195789");
		assertFalse(renren.isLoggedIn());
		renren.login();
		signIn("li@example.com", "lilei");
		StartGame.unity(sent, "RenrenDidLogin");
		assertTrue(renren.isLoggedIn());
		assertEquals(200001, renren.getUserId());
		assertEquals("https://hdn.meltavex.com/photos/200001/main.jpg", renren.getUserPictureUrl());
		renren.getOtherUserPictureUrl("200002");
		assertEquals("https://hdn.meltavex.com/photos/200002/main.jpg", StartGame.unity(sent, "RenrenDidGetOtherUserPictureUrl"));

		renren.publishFeed("Monster Slayer", "I slew a dragon", "https://connect.gameplatform.example/", null, null, "Play", "https://connect.gameplatform.example/", "Join me");
		assertTrue(StartGame.runUntil(() -> logged("MonsterSlayer.onRenrenPublishUpdateSuccess!")));
		assertTrue(OutsideServer.renren().getFeeds().stream().anyMatch(f -> f.contains("I slew a dragon") && f.contains("200001")));
		// A feed with no title, link or picture is expected to fail and to reach the delegate's
		// error callback.
		renren.publishFeed(null, "No title", null, null, null, null, null, null);
		assertTrue(StartGame.runUntil(() -> logged("MonsterSlayer.onRenrenPublishUpdateError!")));

		renren.logout();
		assertFalse(renren.isLoggedIn());
		// Once logged out, the same request ends in the failure message instead of a URL.
		renren.getOtherUserPictureUrl("200002");
		StartGame.unity(sent, "RenrenDidNotGetOtherUserPictureUrl");
	}

	@Test
	public void aCancelOrARefusedSignInIsNoLogIn() throws Exception {
		StartGame.game(GameActivity.class);
		int sent = UnityPlayer.getSentMessages().size();
		RenrenManager renren = RenrenManager.CreateInstance(new MonsterSlayerConnectDelegate(), "rr-refused", "rr-secret", "195790");
		renren.login();
		signIn(null, null);
		StartGame.unity(sent, "RenrenDidNotLogin");
		// The count is taken again so the first RenrenDidNotLogin cannot satisfy the second wait.
		sent = UnityPlayer.getSentMessages().size();
		renren.login();
		signIn("li@example.com", "wrong");
		StartGame.unity(sent, "RenrenDidNotLogin");
		assertFalse(renren.isLoggedIn());
	}
}
