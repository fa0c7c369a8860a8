/*
 * Tests the social SDK's log-in, kept sign-in, message polling, API errors and device reports, and
 * provides the log-in helpers that the screen tests share. logIn answers the SDK's log-in page by
 * posting form strings to the page's current URL, then steers the web view to the server's last
 * answer the way a browser follows a redirect. signIn first builds the RenrenLogin activity that a
 * button started. Session callbacks land in a list that can be read while callbacks add to it,
 * because tests poll it with runUntil.
 */
package com.meltavex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.webkit.WebView;
import android.widget.TextView;

import com.fenvimex.platform.HostApplication;
import com.fenvimex.platform.HostRunner;
import com.fenvimex.platform.StartGame;
import com.fenvimex.platform.sample_games.GameActivity;
import com.meltavex.mobile.login.LoginButton;
import com.meltavex.mobile.login.LoginCenter;
import com.meltavex.mobile.login.RenrenLogin;
import com.meltavex.mobile.rmsdk.async.ResponseListener;
import com.meltavex.mobile.rmsdk.component.RenrenActivity;
import com.meltavex.mobile.rmsdk.component.message.MessageCount;
import com.meltavex.mobile.rmsdk.component.message.RenrenMsgManager;
import com.meltavex.mobile.rmsdk.component.page.RenrenPageComponent;
import com.meltavex.mobile.rmsdk.core.AccessTokenManager;
import com.meltavex.mobile.rmsdk.core.PrivilegeUtil;
import com.meltavex.mobile.rmsdk.core.RMConnectCenter;
import com.meltavex.mobile.rmsdk.core.exception.RRException;
import com.meltavex.mobile.rmsdk.core.utils.EnvironmentUtil;
import com.meltavex.mobile.rmsdk.lbstools.RenRenGSMInfo;
import com.meltavex.mobile.rmsdk.lbstools.StationManager;
import com.meltavex.mobile.rmsdk.oauthimpl.auth.internal.SSO;
import com.meltavex.mobile.rmsdk.uapp.AcceptInvitationRequest;
import com.meltavex.mobile.rmsdk.uapp.AcceptInvitationResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(HostRunner.class)
public class MobileSdkTest {
	/**
	 * A copy-on-write list, so reading it is safe while callbacks add to it from any thread.
	 */
	private final List<String> heard = new CopyOnWriteArrayList<String>();

	/** The button's label as its next drawing shows it. */
	private static String label(LoginButton button) {
		// Drawing onto a throwaway 200 by 60 bitmap lets the button update its label; the label is
		// the text of its first child.
		button.draw(new Canvas(Bitmap.createBitmap(200, 60, Bitmap.Config.ARGB_8888)));
		return ((TextView) button.getChildAt(0)).getText().toString();
	}

	/**
	 * Form bodies for the log-in page: one signs in the test user and the other cancels.
	 */
	static final String LI_LEI = "username=li@example.com&password=lilei", CANCEL = "cancel=1";

	/**
	 * The user on the SDK's log-in page that the caller started: the page's form is sent with each
	 * of the forms in turn, as its user fills it in, and the page goes where the server sends it
	 * last. Gives the server's answers: a page shown again, or where it sends the page.
	 */
	static List<String> logIn(Activity caller, String... forms) throws Exception {
		List<String> answers = new ArrayList<String>();
		// StartGame.answer handles the activity that the caller starts. Each form is submitted to
		// the page's last loaded URL, and every answer is kept in order.
		StartGame.answer(caller, page -> {
			WebView web = (WebView) StartGame.find(page.getWindow().getDecorView(), WebView.class);
			try {
				for (String form : forms)
					answers.add(StartGame.submit(shadowOf(web).getLastLoadedUrl(), form));
			} catch (Exception e) {
				throw new AssertionError(e);
			}
			// Only the last answer goes to the web view client, as the link the page would follow.
			// With no forms, get(-1) throws IndexOutOfBoundsException.
			shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, answers.get(answers.size() - 1));
		});
		return answers;
	}

	/** Opens the log-in screen that the button started; the user sends the log-in page's forms. */
	static List<String> signIn(Activity game, String... forms) throws Exception {
		// The button must have started RenrenLogin; the screen is built from that intent and must
		// be finishing once the log-in is done.
		Intent started = shadowOf(game).getNextStartedActivity();
		assertEquals(RenrenLogin.class.getName(), started.getComponent().getClassName());
		RenrenLogin screen = Robolectric.buildActivity(RenrenLogin.class, started).setup().get();
		List<String> answers = logIn(screen, forms);
		assertTrue(screen.isFinishing());
		return answers;
	}

	private LoginCenter.SessionListener listener() {
		return new LoginCenter.SessionListener() {
			public void onLoginSuccess() { heard.add("success"); }
			public void onLoginCanceled() { heard.add("canceled"); }
			public void onLogoutCompleted() { heard.add("logout"); }
		};
	}

	/** Li Lei logs in with the button. */
	private RMConnectCenter loggedIn(GameActivity game) throws Exception {
		LoginButton button = new LoginButton(game);
		// No privileges here, unlike the PUBLISH_FEED scope in the button test.
		button.init(game, listener(), null, "rr-mobile", "rr-secret", "195789");
		button.performClick();
		signIn(game, LI_LEI);
		// The log-in completes later, so the test polls for the success callback.
		assertTrue(StartGame.runUntil(() -> heard.contains("success")));
		return RMConnectCenter.getInstance(game);
	}

	@Test
	public void loginButtonLogsInThroughTheLogInPageAndOut() throws Exception {
		GameActivity game = StartGame.game(GameActivity.class);
		LoginButton button = new LoginButton(game);
		button.init(game, listener(), new PrivilegeUtil.PRIVILEGE_TYPE[] { PrivilegeUtil.PRIVILEGE_TYPE.PUBLISH_FEED }, "rr-mobile", "rr-secret", "195789");
		// While logged out, the button reads Log in.
		assertEquals("Log in", label(button));

		button.performClick();
		signIn(game, CANCEL);
		assertTrue(StartGame.runUntil(() -> heard.contains("canceled")));
		RMConnectCenter center = RMConnectCenter.getInstance(game);
		assertFalse(center.hasLogin());

		// A wrong password shows the page again with the reason; then the user logs in.
		button.performClick();
		// Two forms: the wrong password's answer is the page shown again with the reason, and then
		// the good form signs in; only the first answer is checked.
		assertTrue(signIn(game, "username=li@example.com&password=wrong", LI_LEI).get(0).contains("Wrong login or password"));
		assertTrue(StartGame.runUntil(() -> heard.contains("success")));
		assertTrue(center.hasLogin());
		assertEquals(200001, center.getUserInfo().getUserId());
		assertEquals("Li Lei", center.getUsername());
		// The requested privilege comes back as the scope string publish_feed.
		assertEquals("publish_feed", center.getRequestAccessScopes());
		assertEquals("Log out", label(button));

		// A click while logged in logs out at once, without a page, and adds logout to heard.
		button.performClick();
		assertEquals(List.of("canceled", "success", "logout"), heard);
		assertFalse(center.hasLogin());
		assertEquals("Log in", label(button));
	}

	@Test
	public void aKeptSignInComesBackWithItsUserAfterANewStart() throws Exception {
		GameActivity game = StartGame.game(GameActivity.class);
		String ticket = loggedIn(game).getUserInfo().getTicket();

		// A new process: the SDK starts again from what it kept.
		HostApplication.forget(RMConnectCenter.class.getName(), "instance", null);
		HostApplication.forget(AccessTokenManager.class.getName(), "instance", null);
		RMConnectCenter center = RMConnectCenter.getInstance(game);
		assertTrue(center.hasLogin());
		assertEquals(200001, center.getUserInfo().getUserId());
		assertEquals("Li Lei", center.getUsername());
		assertEquals(ticket, center.getUserInfo().getTicket());
		RenrenPageComponent.startForAppNewsPage(game);
		RenrenActivity news = Robolectric.buildActivity(RenrenActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
		String url = shadowOf((WebView) StartGame.find(news.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl();
		// The rebuilt center gives pages the same ticket as before the reset.
		assertTrue(url, url.contains("&client=1&sid=" + ticket));
	}

	@Test
	public void aKeptSignInThatHasExpiredIsNoLogIn() throws Exception {
		GameActivity game = StartGame.game(GameActivity.class);
		// What an earlier run kept: a token whose life ended a second ago.
		game.getSharedPreferences("rmsdk_access_token", 0).edit().putString("token", "195789|old")
				.putLong("expires", System.currentTimeMillis() - 1000).commit();
		assertFalse(RMConnectCenter.getInstance(game).hasLogin());
	}

	@Test
	public void messageCountsArriveOnTheAlarmUntilUnregistered() throws Exception {
		GameActivity game = StartGame.game(GameActivity.class);
		RenrenMsgManager messages = RenrenMsgManager.getInstance(game);
		List<MessageCount> counts = new CopyOnWriteArrayList<MessageCount>();
		com.meltavex.mobile.rmsdk.component.message.MsgListener listener = counts::add;
		messages.registerForMessage(listener);
		ShadowAlarmManager alarms = shadowOf(game.getSystemService(AlarmManager.class));
		// Registering a listener schedules exactly one alarm, and firing that alarm fetches the
		// counts.
		assertEquals(1, alarms.getScheduledAlarms().size());
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		assertTrue(StartGame.runUntil(() -> counts.size() == 1));
		// Without a user only the application's official feeds count.
		assertEquals(2, counts.get(0).getAppPublicPageCount());
		assertEquals(0, counts.get(0).getInvitationCount());

		// Unregistering the only listener cancels the alarm.
		messages.unregisterForMessage(listener);
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}

	@Test
	public void anErrorAnswerReachesTheCallerAsRRException() throws Exception {
		GameActivity game = StartGame.game(GameActivity.class);
		RMConnectCenter center = loggedIn(game);

		// Invitation 7002 with score 500 succeeds and wins, while 9999 fails with code 10001, both
		// through the blocking call and through the listener form below.
		assertTrue(center.request(new AcceptInvitationRequest.Builder(7002, 500).create()).isWinner());
		try {
			center.request(new AcceptInvitationRequest.Builder(9999, 500).create());
			throw new AssertionError("no error");
		} catch (RRException e) {
			assertEquals(10001, e.getErrorCode());
		}
		// code starts at 0 and becomes -1 if the request wrongly completes, so only the error
		// callback can end the wait.
		int[] code = { 0 };
		center.request(new AcceptInvitationRequest.Builder(9999, 500).create(), new ResponseListener<AcceptInvitationResponse>() {
			public void onComplete(AcceptInvitationResponse response) { code[0] = -1; }
			public void onRRException(RRException e) { code[0] = e.getErrorCode(); }
		});
		assertTrue(StartGame.runUntil(() -> code[0] == 10001));
	}

	@Test
	public void deviceReportsReachSsoStationAndClientInfo() throws Exception {
		GameActivity game = StartGame.game(GameActivity.class);
		// On a fresh device SSO reports itself disabled and has no accounts.
		assertFalse(SSO.isEnabled(game));
		assertNull(SSO.getAccounts(game));

		TelephonyManager phone = game.getSystemService(TelephonyManager.class);
		GsmCellLocation cell = new GsmCellLocation();
		cell.setLacAndCid(4127, 30913);
		shadowOf(phone).setCellLocation(cell);
		// Operator 46000 splits into country code 460 and network code 00; the IMSI and cell
		// values come back as strings.
		shadowOf(phone).setNetworkOperator("46000");
		shadowOf(phone).setSubscriberId("460001234567890");
		shadowOf(phone).setDeviceId("861234567890123");
		RenRenGSMInfo station = (RenRenGSMInfo) StationManager.getInstance(game).getStationInfo();
		assertTrue(StationManager.getInstance(game).isGSM());
		assertEquals("460", station.homeMobileCountryCode);
		assertEquals("00", station.homeMobileNetworkCode);
		assertEquals("4127", station.locationAreaCode);
		assertEquals("30913", station.cellId);
		assertEquals("460001234567890", station.imsi);
		assertEquals("中国移动", station.carrier);
		// No neighbouring cells are set, so the neighbour info is null.
		assertNull(StationManager.getInstance(game).getNeiborStationInfo());
		// A CDMA network's carrier comes from its SIM's network code.
		CdmaCellLocation cdma = new CdmaCellLocation();
		// The arguments are base station id 4127, latitude and longitude 0, system id 13824 and
		// network id 3; this CDMA location replaces the GSM one.
		cdma.setCellLocationData(4127, 0, 0, 13824, 3);
		shadowOf(phone).setCellLocation(cdma);
		shadowOf(phone).setSimOperator("46003");
		assertEquals("中国电信", StationManager.getInstance(game).getStationInfo().carrier);

		// Client info is a JSON string: screen matches getSysResolution, os starts with android_,
		// and other ends with the app's package name.
		JSONObject client = new JSONObject(EnvironmentUtil.getInstance(game).getClientInfo());
		assertEquals(EnvironmentUtil.getSysResolution(game), client.getString("screen"));
		assertTrue(client.getString("os").startsWith("android_"));
		assertTrue(client.getString("other").endsWith(",com.fenvimex.monsterslayer"));
	}
}
