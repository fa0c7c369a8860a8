/*
 * Exercises the social SDK's screens inside a game: the mobile manager's log-in, feed, share,
 * friend and payment calls, the page components that open the SDK browser activity, the PK
 * invitation flow, the browser's own controls and error page, and the payment page. Log-in goes
 * through MobileSdkTest.logIn, which answers the SDK's log-in page with form data. Results are
 * read back as Unity messages, log lines, started intents or web view state. Activities that the
 * code under test starts are built here from the recorded intent, and page loads are simulated by
 * calling the web view client's start and finish callbacks. RMConnectCenter.getInstance is shared
 * within a test, so a log-in made through the manager is also seen by the page components.
 */
package com.meltavex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.fenvimex.monsterslayer.MonsterSlayerConnectDelegate;
import com.fenvimex.platform.HostRunner;
import com.fenvimex.platform.StartGame;
import com.fenvimex.platform.libs.nbrenren.mobile.RenrenMobileManager;
import com.fenvimex.platform.sample_games.GameActivity;
import com.meltavex.mobile.rmsdk.async.ResponseListener;
import com.meltavex.mobile.rmsdk.component.JsAdapter;
import com.meltavex.mobile.rmsdk.component.RenrenActivity;
import com.meltavex.mobile.rmsdk.component.browser.RenrenWebView;
import com.meltavex.mobile.rmsdk.component.browser.RootView;
import com.meltavex.mobile.rmsdk.component.message.MessageCount;
import com.meltavex.mobile.rmsdk.component.page.RenrenPageButton;
import com.meltavex.mobile.rmsdk.component.page.RenrenPageComponent;
import com.meltavex.mobile.rmsdk.component.pk.RenrenPKButton;
import com.meltavex.mobile.rmsdk.component.pk.RenrenPKComponent;
import com.meltavex.mobile.rmsdk.component.share.ShareActivity;
import com.meltavex.mobile.rmsdk.component.util.StringUtils;
import com.meltavex.mobile.rmsdk.core.RMConnectCenter;
import com.meltavex.mobile.rmsdk.core.exception.RRException;
import com.meltavex.mobile.rmsdk.uapp.AcceptInvitationResponse;
import com.meltavex.mobile.tinyclient.payment.PaymentActivity;
import com.meltavex.mobile.tinyclient.payment.view.RenRenWebView;
import com.unity3d.player.UnityPlayer;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(HostRunner.class)
public class MobileScreensTest {

	/**
	 * Polls until some log line equals the message exactly. It returns false if the line never
	 * appears within runUntil's limit, and callers assert on that result.
	 */
	private static boolean logged(String message) throws Exception {
		return StartGame.runUntil(() -> ShadowLog.getLogs().stream().anyMatch(l -> l.msg.equals(message)));
	}

	@Test
	public void mobileManagerLogsInPublishesSharesPaysAndLogsOut() throws Exception {
		GameActivity game = StartGame.game(GameActivity.class);
		// The number of Unity messages sent so far, passed to StartGame.unity as its starting
		// point.
		int sent = UnityPlayer.getSentMessages().size();
		RenrenMobileManager manager = RenrenMobileManager.CreateInstance(new MonsterSlayerConnectDelegate(), "rr-mobile", "rr-secret", "195789");
		// The first log-in is cancelled on the page and the game hears that it did not log in; the
		// second one signs in.
		manager.login();
		MobileSdkTest.logIn(game, MobileSdkTest.CANCEL);
		StartGame.unity(sent, "RenrenDidNotLogin");
		manager.login();
		MobileSdkTest.logIn(game, MobileSdkTest.LI_LEI);
		StartGame.unity(sent, "RenrenDidLogin");
		assertTrue(manager.isLoggedIn());

		// A feed with a title and a link logs success, while the call below with a null title and
		// link logs the error callback.
		manager.publishFeed("Monster Slayer", "I slew a dragon", "http://3gapp.meltavex.com/apppage", null, "Play", "http://3gapp.meltavex.com/apppage", "Join me");
		assertTrue(logged("MonsterSlayer.onRenrenPublishUpdateSuccess!"));
		manager.publishFeed(null, "No title", null, null, null, null, null);
		assertTrue(logged("MonsterSlayer.onRenrenPublishUpdateError!"));
		// Clearing the log keeps the next success check from matching the line that the first feed
		// logged.
		ShadowLog.clear();
		manager.publishLinkShareFeed("Monster Slayer", "A game", "http://3gapp.meltavex.com/apppage", null, "Try it");
		assertTrue(logged("MonsterSlayer.onRenrenPublishUpdateSuccess!"));
		manager.publishLinkShareFeed("Monster Slayer", "A game", null, null, "No link");
		assertTrue(logged("MonsterSlayer.onRenrenPublishUpdateError!"));

		// Photo and link shares open a ShareActivity. Clicking share or cancel there decides
		// between the success and error lines.
		manager.publishSharePhoto("My dragon");
		StartGame.answer(game, screen -> ((ShareActivity) screen).share.performClick());
		assertTrue(logged("MonsterSlayer.onRenrenPublishPhotoSuccess!"));
		manager.publishShareLink("Monster Slayer", "A game", "http://3gapp.meltavex.com/apppage", null, "Come play");
		StartGame.answer(game, screen -> ((ShareActivity) screen).cancel.performClick());
		assertTrue(logged("MonsterSlayer.onRenrenPublishPhotoError!"));

		// The signed-in user's friend list has two entries.
		assertEquals(2, manager.getFriends().getFriends().length());

		// Price 6.0 times count 2 gives the total fee of 12.0 carried in the intent.
		manager.startPayment("partner-1", "google", "Dragon egg", 6.0, 2);
		Intent payment = shadowOf(game).getNextStartedActivity();
		assertEquals(PaymentActivity.class.getName(), payment.getComponent().getClassName());
		assertEquals(12.0, payment.getDoubleExtra(PaymentActivity.TOTAL_FEE, 0), 0);
		// The order time is a local date-time string; it must parse in this format and lie within
		// five seconds of now.
		Date ordered = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(payment.getStringExtra(PaymentActivity.ORDER_TIME));
		assertEquals(System.currentTimeMillis(), ordered.getTime(), 5000);

		manager.logout();
		assertFalse(manager.isLoggedIn());
	}

	/** The application's page that the intent names, as RenrenActivity shows it; the page loads. */
	private static RenrenActivity page(Intent intent) {
		assertEquals(RenrenActivity.class.getName(), intent.getComponent().getClassName());
		RenrenActivity screen = Robolectric.buildActivity(RenrenActivity.class, intent).setup().get();
		loaded(screen);
		return screen;
	}

	private static WebView web(Activity screen) {
		// The content view's first child is the SDK's RootView, which holds the web view; the
		// casts fail if the layout differs.
		return ((RootView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getRenrenWebView();
	}

	/** The page that the browser asked for loads, as a WebView tells its client. */
	private static String loaded(Activity screen) {
		// Feeds the last requested URL back through onPageStarted and then onPageFinished, the
		// order a real load reports, and returns that URL.
		WebView web = web(screen);
		String url = shadowOf(web).getLastLoadedUrl();
		shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		return url;
	}

	@Test
	public void pageComponentsOpenTheirPagesWithTheTicketOnceLoggedIn() throws Exception {
		GameActivity game = StartGame.game(GameActivity.class);
		// Only client info is set and nobody is logged in, so the app page opens through the
		// noAuth path with client_info and no ticket.
		RMConnectCenter.getInstance(game).setClientInfo("rr-mobile", "rr-secret", "195789");
		RenrenPageComponent.startForAppPage(game);
		String url = shadowOf(web(page(shadowOf(game).getNextStartedActivity()))).getLastLoadedUrl();
		assertTrue(url, url.startsWith("http://3gapp.meltavex.com/apppage/noAuth?os=2&appid=195789&client_info="));

		RenrenPageButton button = new RenrenPageButton(game);
		game.addContentView(button, new ViewGroup.LayoutParams(90, 90));
		// With a condition that already holds, runUntil is called only to let queued work run
		// before the next step.
		StartGame.runUntil(() -> true);
		// With only the first count non-zero, the button opens the feed page; once the second
		// count is non-zero, it opens the activity list instead.
		button.onMsgCountReceived(new MessageCount(3, 0, 0));
		StartGame.runUntil(() -> true);
		button.performClick();
		Intent news = shadowOf(game).getNextStartedActivity();
		assertEquals("http://3gapp.meltavex.com/apppage/feedindex", news.getStringExtra(RenrenActivity.EXTRA_URL));
		button.onMsgCountReceived(new MessageCount(3, 1, 0));
		StartGame.runUntil(() -> true);
		button.performClick();
		assertEquals("http://3gapp.meltavex.com/activity/listActivity", shadowOf(game).getNextStartedActivity().getStringExtra(RenrenActivity.EXTRA_URL));

		// A null delegate: this manager is used only to log in.
		RenrenMobileManager manager = RenrenMobileManager.CreateInstance(null, "rr-mobile", "rr-secret", "195789");
		manager.login();
		MobileSdkTest.logIn(game, MobileSdkTest.LI_LEI);
		assertTrue(StartGame.runUntil(manager::isLoggedIn));
		// Being logged in is not enough, because the page URL needs the ticket, so the test also
		// waits for it to be set.
		assertTrue(StartGame.runUntil(() -> RMConnectCenter.getInstance(game).getUserInfo().getTicket() != null));
		RenrenPageComponent.startForAppNewsPage(game);
		url = shadowOf(web(page(shadowOf(game).getNextStartedActivity()))).getLastLoadedUrl();
		// With a user signed in, the URL carries client=1 and the ticket as sid.
		assertTrue(url, url.startsWith("http://3gapp.meltavex.com/apppage/feedindex?os=2&appid=195789&client=1&sid="
				+ RMConnectCenter.getInstance(game).getUserInfo().getTicket()));
		RenrenPageComponent.startForAppActivityPage(game);
		assertTrue(shadowOf(web(page(shadowOf(game).getNextStartedActivity()))).getLastLoadedUrl().startsWith("http://3gapp.meltavex.com/activity/listActivity?"));
	}

	/** Signs Li Lei in through the mobile manager, as a game would. */
	private static RMConnectCenter loggedIn(GameActivity game) throws Exception {
		RenrenMobileManager manager = RenrenMobileManager.CreateInstance(null, "rr-mobile", "rr-secret", "195789");
		manager.login();
		MobileSdkTest.logIn(game, MobileSdkTest.LI_LEI);
		RMConnectCenter center = RMConnectCenter.getInstance(game);
		// Waits for both the user info and its ticket, because the page URLs and requests read
		// them.
		assertTrue(StartGame.runUntil(() -> center.getUserInfo() != null && center.getUserInfo().getTicket() != null));
		return center;
	}

	@Test
	public void pkPagesStartTheGameWithTheInvitationAndScoresReachTheApi() throws Exception {
		GameActivity game = StartGame.game(GameActivity.class);
		loggedIn(game);
		// Request code 41, score 1500 and notes. The page URL carries the score as a double, as
		// 1500.0 shows, and the notes base64-encoded.
		RenrenPKComponent.startForInvitation(game, 41, 1500, "Beat my dragon run!");
		ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(41, started.requestCode);
		RenrenActivity pk = page(started.intent);
		assertTrue(shadowOf(web(pk)).getLastLoadedUrl().contains("score=1500.0&notes=" + StringUtils.base64Encode("Beat my dragon run!")));
		// The page's "play" button hands the invitation back to the game.
		((JsAdapter) shadowOf(web(pk)).getJavascriptInterface("androidUtils")).startGame("7001", "200002", "1200", StringUtils.base64Encode("Beat my dragon run!"));
		assertTrue(pk.isFinishing());
		Intent result = shadowOf(pk).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(pk).getResultCode());
		assertEquals("7001", result.getStringExtra(RenrenPKComponent.EXTRA_PK_ID));
		assertEquals("200002", result.getStringExtra(RenrenPKComponent.EXTRA_PK_FRIEND));
		assertEquals("1200", result.getStringExtra(RenrenPKComponent.EXTRA_PK_SCORE));
		assertEquals("Beat my dragon run!", result.getStringExtra(RenrenPKComponent.EXTRA_PK_NOTES));

		// won[1] marks that either callback ran, and won[0] holds whether the response says the
		// user won.
		boolean[] won = new boolean[2];
		// A score of 1300 for invitation 7001 is expected to win.
		RenrenPKComponent.submitScore(game, 7001, 1300, new ResponseListener<AcceptInvitationResponse>() {
			public void onComplete(AcceptInvitationResponse response) { won[0] = response.isWinner(); won[1] = true; }
			public void onRRException(RRException e) { won[1] = true; }
		});
		assertTrue(StartGame.runUntil(() -> won[1]));
		assertTrue(won[0]);

		// The PK button starts the invitation page for a result with its own request code.
		RenrenPKButton button = new RenrenPKButton(game);
		button.setRequestCode(42);
		button.performClick();
		assertEquals(42, shadowOf(game).getNextStartedActivityForResult().requestCode);
	}

	@Test
	public void browserMenusButtonsInterceptedPagesAndTheErrorPage() throws Exception {
		GameActivity game = StartGame.game(GameActivity.class);
		RMConnectCenter center = RMConnectCenter.getInstance(game);
		center.setClientInfo("rr-mobile", "rr-secret", "195789");
		RenrenPageComponent.startForAppPage(game);
		RenrenActivity browser = page(shadowOf(game).getNextStartedActivity());
		WebView web = web(browser);
		RootView root = (RootView) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
		// The chrome client's title goes into the banner's title text.
		shadowOf(web).getWebChromeClient().onReceivedTitle(web, "Monster Slayer");
		assertEquals("Monster Slayer", root.getBannerView().getTitleTV().getText().toString());

		// On the home page the logo offers to log in.
		root.getBannerView().getLogoIB().performClick();
		// The logo click on the home page leads to a context menu, and selecting item 0 starts the
		// log-in, answered here from the browser activity itself.
		browser.onContextItemSelected(new RoboMenuItem(0));
		MobileSdkTest.logIn(browser, MobileSdkTest.LI_LEI);
		// After the log-in the browser reloads the home page with a sid, so the test polls for it.
		assertTrue(StartGame.runUntil(() -> shadowOf(web).getLastLoadedUrl().contains("&sid=")));
		String home = loaded(browser);
		assertTrue(home.startsWith("http://3gapp.meltavex.com/apppage?client_open=0&os=2&appid=195789&client=1&sid="));

		// Refresh reloads the same URL, back calls goBack once when the view can go back, and top
		// scrolls back to zero.
		root.getBannerView().getRefreshIB().performClick();
		assertEquals(home, shadowOf(web).getLastLoadedUrl());
		shadowOf(web).setCanGoBack(true);
		root.getControlView().getBackIB().performClick();
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		web.scrollTo(0, 40);
		root.getControlView().getTopIB().performClick();
		assertEquals(0, web.getScrollY());

		// The log-out and sign-up pages are handled by the app, not shown.
		shadowOf(web).getWebViewClient().onPageStarted(web, "http://mt.meltavex.com/register?from=page", null);
		assertEquals("http://mt.meltavex.com/register", shadowOf(game).getNextStartedActivity().getDataString());
		// Logout drops the SDK's log-in and loads the no-auth home page instead.
		shadowOf(web).getWebViewClient().onPageStarted(web, "http://mt.meltavex.com/logout?from=page", null);
		StartGame.runUntil(() -> true);
		assertFalse(center.hasLogin());
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://3gapp.meltavex.com/apppage/noAuth?"));
		// Finishing the logout URL does not leave the web view in its loading state.
		shadowOf(web).getWebViewClient().onPageFinished(web, "http://mt.meltavex.com/logout?from=page");
		assertFalse(((RenrenWebView) web).isLoading());

		// Offline, a page gives the error page; its retry loads the page again.
		shadowOf(game.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		for (android.net.NetworkInfo info : game.getSystemService(ConnectivityManager.class).getAllNetworkInfo())
			shadowOf(info).setConnectionStatus(android.net.NetworkInfo.State.DISCONNECTED);
		String news = "http://3gapp.meltavex.com/apppage/feedindex?os=2";
		// Starting a page while offline loads the built-in error page as data instead of the URL.
		shadowOf(web).getWebViewClient().onPageStarted(web, news, null);
		assertTrue(shadowOf(web).getLastLoadData().data.contains("No network connection"));
		for (android.net.NetworkInfo info : game.getSystemService(ConnectivityManager.class).getAllNetworkInfo())
			shadowOf(info).setConnectionStatus(android.net.NetworkInfo.State.CONNECTED);
		// retry is found by reflection on the androidutil bridge object and made accessible, so
		// the call works even if the method is not public.
		Object retry = shadowOf(web).getJavascriptInterface("androidutil");
		java.lang.reflect.Method call = retry.getClass().getDeclaredMethod("retry");
		call.setAccessible(true);
		// The page's script calls it on a background thread; the page loads on the UI thread.
		Thread bridge = new Thread(() -> {
			try {
				call.invoke(retry);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		bridge.start();
		bridge.join();
		// Right after the background call the page has not loaded, because the load is posted; it
		// happens only once the main looper runs below.
		assertFalse(news.equals(shadowOf(web).getLastLoadedUrl()));
		StartGame.runUntil(() -> true);
		assertEquals(news, shadowOf(web).getLastLoadedUrl());

		// Close finishes the browser activity.
		root.getBannerView().getCloseIB().performClick();
		assertTrue(browser.isFinishing());

		// A page that needs a user first asks for the log-in; Back leaves it.
		RenrenPKComponent.startForInvitation(game, 43, 10, null);
		RenrenActivity waiting = Robolectric.buildActivity(RenrenActivity.class, shadowOf(game).getNextStartedActivityForResult().intent).setup().get();
		// Keys other than Back are not handled, so onKeyDown returns false.
		assertFalse(waiting.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		waiting.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(waiting.isFinishing());
	}

	@Test
	public void paymentPageLoadsWithItsTokenAndAnExpiredTokenLogsOut() throws Exception {
		GameActivity game = StartGame.game(GameActivity.class);
		RMConnectCenter center = loggedIn(game);
		RenrenMobileManager.CreateInstance(null, "rr-mobile", "rr-secret", "195789").startPayment("partner-1", "google", "Dragon egg", 6.0, 2);
		PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
		// The payment URL is set only later, so the test polls for a URL on the payment host; it
		// must also carry client_info.
		assertTrue(StartGame.runUntil(() -> {
			String url = lastPaymentUrl(payment);
			return url != null && url.startsWith("https://ipay.payment.example/index/");
		}));
		String url = lastPaymentUrl(payment);
		assertTrue(url, url.contains("?client_info="));
		// The page's links tell how the payment goes.
		RenRenWebView page = (RenRenWebView) StartGame.find(payment.getWindow().getDecorView(), WebView.class);
		// The page's links change the payment state: a wapPay link marks it paying, and a
		// paySuccess link marks it paid.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://ipay.social.example/wapPay?step=1");
		assertEquals(RenRenWebView.PaymentState.PAYMENT_STATE_PAYING, page.getPaymentState());
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://ipay.social.example/paySuccess?token=1");
		assertEquals(RenRenWebView.PaymentState.PAYMENT_STATE_PAID, page.getPaymentState());

		// The user's token expires: the next payment logs out and closes.
		center.getUserInfo().setAccessToken("expired");
		RenrenMobileManager.CreateInstance(null, "rr-mobile", "rr-secret", "195789").startPayment("partner-1", "google", "Dragon egg", 6.0, 1);
		PaymentActivity expired = Robolectric.buildActivity(PaymentActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
		assertTrue(StartGame.runUntil(expired::isFinishing));
		assertFalse(center.hasLogin());
	}

	/**
	 * Null until the payment activity has added its web view, which lets the polling above keep
	 * trying.
	 */
	private static String lastPaymentUrl(Activity payment) {
		View found = StartGame.find(payment.getWindow().getDecorView(), WebView.class);
		return found == null ? null : shadowOf((WebView) found).getLastLoadedUrl();
	}

}
