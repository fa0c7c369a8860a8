/*
 * Calls the game plugin the way the engine would and checks the messages it sends back through
 * UnityPlayer's recorded list. Each test starts the game activity, takes the plugin's shared
 * instance and notes how many messages had already been sent. That count goes to StartGame.unity
 * together with a message name, and the return value is read as the message's payload. The tests
 * cover platform login with dashboard and chat, three social networks, billing, notifications with
 * analytics, ads and the review alert.
 */
package com.fenvimex.monsterslayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.android.vending.billing.InAppBillingStandIn;
import com.elmelia.client.android.VDOWebActivity;
import com.fenvimex.analytics.Analytics;
import com.fenvimex.platform.HostRunner;
import com.fenvimex.platform.StartGame;
import com.fenvimex.platform.activity.NBPlatformActivity;
import com.fenvimex.platform.libs.nbtwitter.TwitterTest;
import com.fenvimex.platform.libs.nbweibo.WeiboTest;
import com.fenvimex.platform.sample_games.UnityGameActivity;
import com.rentavik.lib.ui.RentavikView;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import stubserver.OutsideServer;

/** Unity's calls into the plugin, with what Unity is sent back. */
@RunWith(HostRunner.class)
public class PluginTest {
	private UnityGameActivity game;
	private MonsterSlayerSocialPlugin plugin;

	private int start() {
		game = StartGame.game(UnityGameActivity.class);
		plugin = MonsterSlayerSocialPlugin.Instance();
		// Messages sent before this index belong to earlier set-up and are not searched.
		return UnityPlayer.getSentMessages().size();
	}

	@Test
	public void platformLoginDashboardAndChat() throws Exception {
		int sent = start();
		plugin.CreateNBConnectInstance();
		plugin.SetLoginRetries(1);
		plugin.TryConnect("YOUR_APP_ID", "YOUR_HASH_SALT");
		StartGame.unity(sent, "ConnectionSuccess");
		// After connecting, the id is all digits, the person JSON's fenvimexId equals it, and the
		// signature is 64 lowercase hex characters.
		assertTrue(plugin.GetFenvimexID().matches("\\d+"));
		assertEquals("YOUR_APP_ID", new JSONObject(plugin.GetDeviceInfo()).getString("appId"));
		assertEquals(plugin.GetFenvimexID(), String.valueOf(new JSONObject(plugin.GetPersonString()).getLong("fenvimexId")));
		assertTrue(plugin.GetPersonStringSignature().matches("[0-9a-f]{64}"));

		plugin.OpenDashboard();
		StartGame.unity(sent, "DashboardOpening");
		Intent page = shadowOf(game).getNextStartedActivity();
		// The dashboard activity is built from the started intent, so CloseDashboard has a live
		// page to close.
		Robolectric.buildActivity(NBPlatformActivity.class, page).setup();
		plugin.CloseDashboard();
		StartGame.unity(sent, "DashboardClosing");

		plugin.ChatInitRoom("lobby");
		StartGame.unity(sent, "ChatRoomDidLoad");
		plugin.ChatSendMessage("Anyone for the dragon?");
		// The sent text must come back to the engine inside a
		// FenvimexPlatformManager.ChatMessageReceived call.
		assertTrue(StartGame.runUntil(() -> UnityPlayer.getSentMessages().stream()
				.anyMatch(m -> m.startsWith("FenvimexPlatformManager.ChatMessageReceived(") && m.contains("Anyone for the dragon?"))));
	}

	@Test
	public void socialNetworksLogInPostAndLogOut() throws Exception {
		int sent = start();
		plugin.CreateFacebookInstance("fb-plugin", "secret", "fbplugin://authorize");
		plugin.LoginFacebook();
		// signIn fills in the network's login page with this account.
		StartGame.signIn(game, "ada@example.com", "lovelace");
		StartGame.unity(sent, "FacebookDidLogin");
		assertTrue(plugin.IsLoggedInToFacebook());
		plugin.GetUserIdOnFacebook();
		assertEquals("100001", new JSONObject(StartGame.unity(sent, "FacebookGetUserIdDidComplete")).getString("id"));
		plugin.TryGetFacebookFriendsWithAccessToken();
		// The friends payload is the count, 2, after which a friend can be read by index.
		assertEquals("2", StartGame.unity(sent, "FacebookGetFriendsWithAccessTokenDidComplete"));
		assertEquals("Bo Park", new JSONObject(plugin.GetFacebookFriendInfo(0)).getString("name"));
		plugin.TryGetFacebookFriendsWithoutAccessToken();
		StartGame.unity(sent, "FacebookInviteFriendsDidComplete");
		assertFalse(plugin.GetFacebookToken().isEmpty());
		plugin.LogoutFacebook();
		assertFalse(plugin.IsLoggedInToFacebook());

		plugin.CreateTwitterInstance("tw-plugin", "tw-secret", "monsterslayer://twitter");
		// Its condition holds at once; it is called only for the queued work it runs before login.
		StartGame.runUntil(() -> true);
		plugin.LoginTwitter();
		TwitterTest.signIn("username=slayer_fan&password=dragons");
		StartGame.unity(sent, "TwitterDidLogin");
		assertTrue(plugin.IsLoggedInToTwitter());
		plugin.GetUserIdOnTwitter();
		assertEquals("2244994945", StartGame.unity(sent, "TwitterGetUserId"));
		plugin.TryPostTwitterMessage("Slain by the plugin", TwitterTest.picture());
		// Posting needs a press of the send button on the compose screen.
		TwitterTest.post(game, R.id.btnSend);
		StartGame.unity(sent, "TwitterPostDone");
		plugin.LogoutTwitter();
		assertFalse(plugin.IsLoggedInToTwitter());

		plugin.CreateWeiboInstance("wb-plugin", "secret", "https://api.weibo.com/oauth2/default.html");
		plugin.LoginWeibo();
		StartGame.runUntil(() -> true);
		StartGame.signIn(game, "slayer_cn", "longma");
		// Here the login message's payload is the user id.
		assertEquals("1904178193", StartGame.unity(sent, "WeiboDidLogin"));
		assertTrue(plugin.IsLoggedInToWeibo());
		plugin.TryPostWeiboMessage("Slain by the plugin", TwitterTest.picture());
		WeiboTest.share(game);
		StartGame.unity(sent, "WeiboPostDone");
		plugin.LogoutWeibo();
		assertFalse(plugin.IsLoggedInToWeibo());
	}

	@Test
	public void billingAnswersUnpaidUnlessBought() throws Exception {
		int sent = start();
		plugin.CreateGooglePaymentManager();
		assertEquals("true", StartGame.unity(sent, "BillingSupported"));
		assertTrue(plugin.IsPaymentSupported());
		InAppBillingStandIn.offer("gold_chest");
		assertTrue(plugin.RequestPurchase("gold_chest"));
		StartGame.answer(game, page -> {});
		// An item that is offered but not bought: answering the purchase page without any action
		// gives PurchaseCancelled with the item id.
		assertEquals("gold_chest", StartGame.unity(sent, "PurchaseCancelled"));

		InAppBillingStandIn.markBought("gold_chest");
		plugin.RequestPurchase("gold_chest");
		StartGame.answer(game, page -> {});
		// Once the item is bought, the payload's data array holds the purchase entry as a string,
		// and confirming that string gives PurchaseConfirmed.
		String data = new JSONObject(StartGame.unity(sent, "PurchaseStateChanged")).getJSONArray("data").getString(0);
		plugin.ConfirmPurchaseByJson(data);
		assertEquals("gold_chest", StartGame.unity(sent, "PurchaseConfirmed"));
	}

	@Test
	public void notificationsAndAnalytics() throws Exception {
		start();
		plugin.CreateLocalNotificationManager();
		plugin.PushNotification(120, "Your dragon egg hatched");
		// Pushing a notification schedules exactly one alarm, and clearing leaves none.
		assertEquals(1, shadowOf(game.getSystemService(AlarmManager.class)).getScheduledAlarms().size());
		plugin.ClearAllNotification();
		assertTrue(shadowOf(game.getSystemService(AlarmManager.class)).getScheduledAlarms().isEmpty());

		OutsideServer.analytics().getEvents().clear();
		Analytics.initURL("https://analytics.gameplatform.example/upload");
		Analytics.Initialize(game, "app-key", "events", "monsterslayer", "1.0");
		// The id goes in as text and reaches the server as the number 4242.
		plugin.AnalyticsSetFenvimexID("4242");
		// Attributes come wrapped in attrs, and level 7 appears as the sent event's attrs.level.
		plugin.AnalyticsRegisterEventWithAttributes("levelUp", "{\"attrs\":{\"level\":7}}");
		int logged = ShadowLog.getLogsForTag("Localytics").size();
		plugin.AnalyticsRegisterEventWithAttributes("broken", "not json");
		// Text that is not JSON adds one log line under the analytics tag. The single event at the
		// server shows it was not sent.
		assertEquals(logged + 1, ShadowLog.getLogsForTag("Localytics").size());
		Analytics.stopSession();
		assertTrue(StartGame.runUntil(() -> OutsideServer.analytics().getEvents().size() == 1));
		JSONObject event = new JSONObject(OutsideServer.analytics().getEvents().get(0));
		assertEquals(4242, event.getInt("cid"));
		assertEquals(7, event.getJSONObject("attrs").getInt("level"));
	}

	@Test
	public void adsFromTheGamesConfigShowOnItsScreenAndFollowItsPauseAndResume() throws Exception {
		start();
		plugin.CreateRentavikManager();
		plugin.ShowRentavikBanner(true);
		assertTrue(StartGame.runUntil(() -> StartGame.find(game.findViewById(android.R.id.content), RentavikView.class) != null));
		RentavikView banner = (RentavikView) StartGame.find(game.findViewById(android.R.id.content), RentavikView.class);
		// The banner's web page can take longer to appear than the banner itself, hence the 12000
		// limit.
		assertTrue(StartGame.runUntil(() -> StartGame.find(banner, WebView.class) != null, 12000));
		assertTrue(banner.isShown());
		plugin.ShowRentavikBanner(false);
		StartGame.runUntil(() -> true);
		// Hiding uses INVISIBLE, so the view keeps its place in the layout.
		assertEquals(View.INVISIBLE, banner.getVisibility());
		plugin.ShowRentavikInterstitial();
		assertTrue(StartGame.opens(game, VDOWebActivity.class));

		InstrumentationRegistry.getInstrumentation().callActivityOnPause(game);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(game);
		// After pause and resume, the banner's tag must log "Activity hidden" and the
		// interstitial's tag "Activity shown".
		for (String[] heard : new String[][] { { "MonsterSlayer Banner", "Activity hidden" }, { "MonsterSlayer Interstitial", "Activity shown" } })
			assertTrue(StartGame.runUntil(() -> ShadowLog.getLogsForTag(heard[0]).stream().anyMatch(l -> l.msg.equals(heard[1]))));
	}

	@Test
	public void writeReviewAlertAsksAndOnlyOkIsSent() throws Exception {
		int sent = start();
		plugin.ShowWriteReviewAlert("Enjoying Monster Slayer?", "Tell others!", "Review", "Later");
		StartGame.runUntil(() -> true);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Enjoying Monster Slayer?", shadowOf(alert).getTitle().toString());
		assertEquals("Tell others!", ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
		assertEquals("Later", alert.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		StartGame.runUntil(() -> true);
		// Only messages sent after the start index are searched, so the negative button must have
		// sent no UserAgreedToReview.
		assertFalse(UnityPlayer.getSentMessages().subList(sent, UnityPlayer.getSentMessages().size()).toString().contains("UserAgreedToReview"));
		plugin.ShowWriteReviewAlert("Enjoying Monster Slayer?", "Tell others!", "Review", "Later");
		StartGame.runUntil(() -> true);
		// On the alert shown again, the positive button must send UserAgreedToReview.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StartGame.unity(sent, "UserAgreedToReview");
	}
}
