/*
 * Drives TwitterManager through log-in, user info, posting and log-out. login opens a
 * TwitterDialog; signIn submits the form of that dialog's page to the outside server with
 * StartGame.submit, then hands the callback URL it gets back to the dialog's WebViewClient, which
 * must close the dialog. A post opens a PostActivity from the game. The post helper builds that
 * activity from the started intent and presses a button, and picture supplies a small Base64 PNG.
 * Results are read from Unity messages and from the tweets the server recorded. The second test
 * covers cancelled sign-ins, including one started by a post.
 */
package com.fenvimex.platform.libs.nbtwitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;

import com.fenvimex.monsterslayer.MonsterSlayerConnectDelegate;
import com.fenvimex.monsterslayer.R;
import com.fenvimex.platform.HostRunner;
import com.fenvimex.platform.StartGame;
import com.fenvimex.platform.sample_games.GameActivity;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stubserver.OutsideServer;

@RunWith(HostRunner.class)
public class TwitterTest {
	/**
	 * Redirect URL given to CreateInstance; signIn asserts that the server's reply to the form
	 * starts with it.
	 */
	private static final String CALLBACK = "monsterslayer://twitter";

	/** Waits for the sign-in dialog; its page's form is sent as the user fills it in, and the page goes where the service sends it. */
	public static void signIn(String form) throws Exception {
		assertTrue(StartGame.runUntil(() -> ShadowDialog.getLatestDialog() instanceof TwitterDialog && ShadowDialog.getLatestDialog().isShowing()));
		TwitterDialog dialog = (TwitterDialog) ShadowDialog.getLatestDialog();
		// The URL last loaded into the dialog's WebView is the sign-in page whose form is
		// submitted.
		String page = shadowOf(dialog.mWebView).getLastLoadedUrl();
		String next = StartGame.submit(page, form);
		// The assertion message carries the URL, so a failed sign-in shows where the server sent
		// the page.
		assertTrue(next, next.startsWith(CALLBACK));
		// The redirect is handed to the client by hand, and the dialog must already be closed when
		// the call returns.
		shadowOf(dialog.mWebView).getWebViewClient().shouldOverrideUrlLoading(dialog.mWebView, next);
		assertFalse(dialog.isShowing());
	}

	public static String picture() {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// An 8 by 8 blank ARGB bitmap makes a small valid PNG; the quality of 100 has no effect on
		// PNG output.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		// Base64.DEFAULT wraps lines, so the manager has to accept wrapped Base64.
		return Base64.encodeToString(png.toByteArray(), Base64.DEFAULT);
	}

	/** Opens the post screen that the manager started; the user presses the button. */
	public static PostActivity post(android.app.Activity game, int button) throws Exception {
		// Skips the game's own return to the front after an earlier post.
		assertTrue(StartGame.runUntil(() -> {
			Intent next = shadowOf(game).peekNextStartedActivity();
			// An intent that is not for PostActivity is removed by getNextStartedActivity. That
			// call returns the intent, which is never null here, so the wait goes on until a
			// PostActivity intent is at the head of the queue.
			return next != null && (next.getComponent().getClassName().equals(PostActivity.class.getName()) || shadowOf(game).getNextStartedActivity() == null);
		}));
		Intent started = shadowOf(game).getNextStartedActivity();
		// setup takes the screen through create, start and resume, so its views exist before the
		// button is pressed.
		PostActivity screen = Robolectric.buildActivity(PostActivity.class, started).setup().get();
		screen.findViewById(button).performClick();
		return screen;
	}

	@Test
	public void logInGetTheUserPostAndLogOut() throws Exception {
		GameActivity game = StartGame.game(GameActivity.class);
		int sent = UnityPlayer.getSentMessages().size();
		TwitterManager twitter = TwitterManager.CreateInstance(new MonsterSlayerConnectDelegate(), "tw-key", "tw-secret", CALLBACK);
		// A condition that holds at once, used so that pending work runs before isLoggedIn is
		// read.
		StartGame.runUntil(() -> true);
		assertFalse(twitter.isLoggedIn());
		twitter.login();
		signIn("username=slayer_fan&password=dragons");
		StartGame.unity(sent, "TwitterDidLogin");
		assertTrue(twitter.isLoggedIn());

		twitter.requstUserInfo();
		// The user id arrives as a Unity message, not as a return value.
		assertEquals("2244994945", StartGame.unity(sent, "TwitterGetUserId"));

		twitter.postMessageWithImage("I slew a dragon", picture());
		PostActivity screen = post(game, R.id.btnSend);
		assertEquals("I slew a dragon", ((EditText) screen.findViewById(R.id.etEdit)).getText().toString());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.flPic).getVisibility());
		assertEquals(String.valueOf(140 - 15), ((android.widget.TextView) screen.findViewById(R.id.tv_text_limit)).getText().toString());
		StartGame.unity(sent, "TwitterPostDone");
		// The server's record holds the text as a JSON field together with the account name, which
		// shows who posted what.
		assertTrue(OutsideServer.twitter().getTweets().stream().anyMatch(t -> t.contains("\"text\":\"I slew a dragon\"") && t.contains("slayer_fan")));

		twitter.postMessageWithImage("Never mind", picture());
		// btnClose leaves without sending, and this is reported as TwitterPostCancelled.
		post(game, R.id.btnClose);
		StartGame.unity(sent, "TwitterPostCancelled");

		// Logged out, a post logs in first and then opens the post screen.
		twitter.logout();
		assertFalse(twitter.isLoggedIn());
		// The count is taken again so the earlier TwitterPostDone cannot satisfy the wait below.
		sent = UnityPlayer.getSentMessages().size();
		twitter.postMessageWithImage("Back again", picture());
		signIn("username=slayer_fan&password=dragons");
		// The user's own words are sent.
		PostActivity edited = post(game, R.id.etEdit);
		((EditText) edited.findViewById(R.id.etEdit)).setText("Back again, 용사");
		// Clicking etEdit sent nothing, so only this click on btnSend posts the edited text.
		edited.findViewById(R.id.btnSend).performClick();
		StartGame.unity(sent, "TwitterPostDone");
		// The non-ASCII text must appear in the recorded JSON exactly as typed.
		assertTrue(OutsideServer.twitter().getTweets().stream().anyMatch(t -> t.contains("\"text\":\"Back again, 용사\"")));
	}

	@Test
	public void aCancelledSignInIsNoLogIn() throws Exception {
		StartGame.game(GameActivity.class);
		int sent = UnityPlayer.getSentMessages().size();
		TwitterManager twitter = TwitterManager.CreateInstance(new MonsterSlayerConnectDelegate(), "tw-key-2", "tw-secret", CALLBACK);
		StartGame.runUntil(() -> true);
		twitter.login();
		signIn("cancel=1");
		StartGame.unity(sent, "TwitterDidNotLogin");
		assertFalse(twitter.isLoggedIn());

		// A post whose sign-in is cancelled is dropped; the next log-in is only a log-in.
		twitter.postMessageWithImage("Later", picture());
		signIn("cancel=1");
		// When the sign-in was started by a post, a cancel is reported as TwitterPostCancelled
		// rather than as a failed log-in.
		StartGame.unity(sent, "TwitterPostCancelled");
		twitter.login();
		signIn("username=slayer_fan&password=dragons");
		StartGame.unity(sent, "TwitterDidLogin");
	}
}
