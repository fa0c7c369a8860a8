/*
 * Drives the dashboard activity under Robolectric the way a game opens it, and checks what the
 * dashboard loads, logs and answers. open() starts HostActivity and waits for its background
 * login, then asks NBConnect to open the tour page. It checks that the started intent targets
 * NBPlatformActivity and builds that activity from it. page() reads what the dashboard logged, and
 * exec() calls the page's NBJSConnect actions as page script would. The host's static event queue
 * carries what the dashboard reports to the game, and tests await entries from it. The last two
 * tests check JSON number conversion and the game-reward and cookie helpers directly.
 */
package com.fenvimex.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.util.Log;
import android.webkit.CookieManager;
import android.widget.EditText;

import com.fenvimex.platform.activity.NBPlatformActivity;
import com.fenvimex.platform.data.NBConnect;
import com.fenvimex.platform.data.NBJSONUtil;
import com.fenvimex.platform.plugins.NBInputPageActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(HostRunner.class)
public class DashboardTest {
	/**
	 * The tour page URL the dashboard is expected to load for a development-server game; the
	 * logged script and the cookie test compare against it.
	 */
	private static final String PAGE = "https://dev2-portal.gameplatform.example/contents/index-dev.html";

	private HostActivity host;
	/**
	 * Kept so a test can hand the running dashboard a later intent, as the text input's result is
	 * delivered through newIntent.
	 */
	private ActivityController<NBPlatformActivity> dashboard;

	/** Opens the dashboard on its tour page, as the game's launcher does. */
	private NBPlatformActivity open() throws Exception {
		host = HostActivity.start();
		NBConnect.getInstance().openDashboardScreenTourPage();
		Intent intent = shadowOf(host).getNextStartedActivity();
		assertEquals(NBPlatformActivity.class.getName(), intent.getComponent().getClassName());
		// Clearing the log here drops the host's login logging, so page() sees only what the
		// dashboard logs from its setup on.
		ShadowLog.clear();
		dashboard = Robolectric.buildActivity(NBPlatformActivity.class, intent).setup();
		return dashboard.get();
	}

	private static List<String> page() {
		List<String> lines = new ArrayList<String>();
		// Keeps debug lines and drops those starting "exec ", so the list holds what the dashboard
		// loaded and sent to the page rather than the calls the test made.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DroidGap"))
			if (item.type == Log.DEBUG && !item.msg.startsWith("exec "))
				lines.add(item.msg);
		return lines;
	}

	private static JSONObject exec(NBPlatformActivity page, String action, String args) throws Exception {
		// The callback id is the action name plus "1", e.g. "openSelector1"; the later
		// callbackSuccess checks rely on that form. The returned string is parsed as the plugin
		// result JSON with its status and message.
		return new JSONObject(page.exec("NBJSConnect", action, action + "1", args));
	}

	private static boolean ok(JSONObject result) throws Exception {
		// Compares against the enum's ordinal because the result JSON carries the status as a
		// number.
		return result.getInt("status") == PluginResult.Status.OK.ordinal();
	}

	@Test
	public void opensOnTheTourPageAndBackCloses() throws Exception {
		NBPlatformActivity page = open();
		// Expected order on open: the URL load, then a script setting the same page with a bare
		// "#" fragment, then the dashboardIsOpening trigger.
		assertEquals(List.of("loadUrl: " + PAGE, "sendJavascript: window.location='" + PAGE + "#';",
				"sendJavascript: $('body').trigger('dashboardIsOpening');"), page());
		assertEquals("opened", HostActivity.await("opened"));

		page.onBackPressed();
		Intent back = shadowOf(page).getNextStartedActivity();
		assertEquals(HostActivity.class.getName(), back.getComponent().getClassName());
		// Back is expected to return to the game by reordering its existing activity to the front,
		// not by creating a new one.
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
		assertEquals("closed", HostActivity.await("closed"));
	}

	@Test
	public void answersThePagesActions() throws Exception {
		NBPlatformActivity page = open();
		String id = NBConnect.getInstance().getFenvimexId();
		JSONObject player = exec(page, "requestFenvimexID", "[]").getJSONObject("message");
		assertEquals(id, player.getString("fenvimexId"));
		assertEquals("1.2", player.getString("sdkVersion"));
		assertTrue(ok(exec(page, "checkFenvimexIDRequestStatus", "[]")));
		JSONObject params = exec(page, "getDeviceParams", "[]").getJSONObject("message");
		assertEquals(16, params.getJSONObject("deviceInfo").getString("deviceId").length());
		assertEquals("4711", params.getString("appId"));

		assertTrue(ok(exec(page, "setButtonBadgeCount", "[3]")));
		// Badge counts reach the game as an EMESSAGE event carrying the raw argument array, so
		// "[3]" appears verbatim.
		assertEquals("EMESSAGE_SET_BUTTON_BADGE_COUNT [3]", HostActivity.await("EMESSAGE"));
		assertTrue(ok(exec(page, "boardcast", "[\"hello\"]")));
		assertEquals("notify hello", HostActivity.await("notify"));

		// The message is a JSON array string with one object per name in the order given:
		// installed is 1 for the app's own package and 0 for the package the device lacks.
		JSONArray installed = new JSONArray(exec(page, "checkCanOpenURLs", "[[\"com.fenvimex.monsterslayer\",\"com.example.missing\"]]").getString("message"));
		assertEquals("com.fenvimex.monsterslayer", installed.getJSONObject(0).getString("name"));
		assertEquals(1, installed.getJSONObject(0).getInt("installed"));
		assertEquals("com.example.missing", installed.getJSONObject(1).getString("name"));
		assertEquals(0, installed.getJSONObject(1).getInt("installed"));

		assertTrue(ok(exec(page, "openExternalURL", "[\"https://example.com/news\"]")));
		// The external URL is expected as the data of the activity the dashboard starts.
		assertEquals("https://example.com/news", shadowOf(page).getNextStartedActivity().getDataString());

		assertTrue(ok(exec(page, "registrationCompleted", "[]")));
		assertEquals("registered", HostActivity.await("registered"));
		// HostActivity answers the registration by calling giveRegistrationRewardSuccess, which is
		// expected to send this script to the page.
		assertTrue(page().contains("sendJavascript: window.rewardUtil.giveRewardSuccess();"));

		for (String action : new String[] { "showSoftInput", "hideSoftInput", "jsReady", "dashboardIsOpening", "playerLoggedOut" })
			assertTrue(action, ok(exec(page, action, "[]")));
		// An unknown action is expected to give INVALID_ACTION in the result rather than an
		// exception.
		assertEquals(PluginResult.Status.INVALID_ACTION.ordinal(), exec(page, "noSuchAction", "[]").getInt("status"));

		assertTrue(ok(exec(page, "closeDashboardScreen", "[]")));
		assertEquals(HostActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		assertEquals("closed", HostActivity.await("closed"));
	}

	@Test
	public void selectorAndTextInputAnswerThePageLater() throws Exception {
		NBPlatformActivity page = open();
		JSONObject pending = exec(page, "openSelector", "[\"easy\",\"hard\",0]");
		// The selector answers later: the immediate status is NO_RESULT, and the choice reaches
		// the page through a callback.
		assertEquals(PluginResult.Status.NO_RESULT.ordinal(), pending.getInt("status"));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// Clicking the second item (index 1) is expected to call the page back with OK and the
		// index 1 under the id "openSelector1".
		assertTrue(page().contains("sendJavascript: cordova.callbackSuccess('openSelector1'," + new PluginResult(PluginResult.Status.OK, 1).getJSONString() + ");"));

		exec(page, "openSoftkeyActivity", "[8,true,\"name\"]");
		Intent input = shadowOf(page).getNextStartedActivity();
		NBInputPageActivity inputPage = Robolectric.buildActivity(NBInputPageActivity.class, input).setup().get();
		EditText text = inputPage.findViewById(com.fenvimex.monsterslayer.R.id.plugin_inputText);
		assertEquals("name", text.getText().toString());
		text.setText("Slayer");
		inputPage.findViewById(com.fenvimex.monsterslayer.R.id.plugin_ok_button).performClick();
		Intent result = shadowOf(inputPage).getNextStartedActivity();
		// The input page answers by starting an intent aimed back at the dashboard. Handing that
		// intent to the dashboard with newIntent does what Android would do, and the typed text
		// then reaches the page as the callback's message.
		dashboard.newIntent(result);
		assertTrue(page().contains("sendJavascript: cordova.callbackSuccess('openSoftkeyActivity1'," + new PluginResult(PluginResult.Status.OK, "Slayer").getJSONString() + ");"));
	}

	@Test
	public void jsonKeepsEachNumbersPrecision() throws Exception {
		Hashtable<String, Object> values = new Hashtable<String, Object>();
		values.put("time", 1765432109876.5);
		// 1765432109876.5 needs 14 significant digits, and the delta is zero, so the conversion
		// must keep the double exactly; a float or any rounding would fail the comparison.
		assertEquals(1765432109876.5, NBJSONUtil.convertToJson(values).getDouble("time"), 0);
	}

	@Test
	public void gameRewardsAndCookieStash() throws Exception {
		HostActivity.start();
		NBConnect connect = NBConnect.getInstance();
		PackageInfo other = new PackageInfo();
		other.packageName = "com.example.other";
		// Installing a second package lets the check tell an installed package with a claimed
		// reward apart from the app's own package.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(other);
		connect.setGameRewardClaimedForURL("com.example.other");
		Map<String, String> expected = new HashMap<String, String>();
		expected.put("com.example.missing", "0");
		expected.put("com.fenvimex.monsterslayer", "1");
		expected.put("com.example.other", "2");
		// The expected map pairs "0" with the package that is not installed, "1" with the app's
		// own package and "2" with the installed package whose reward was claimed. Comparing maps
		// makes the key order irrelevant.
		assertEquals(expected, connect.checkGamesRewardsClaimed(new ArrayList<String>(expected.keySet())));

		CookieManager cookies = CookieManager.getInstance();
		cookies.setCookie(PAGE, "session=42");
		// The stash is expected to hold the page's cookie so that clearing every cookie and then
		// unstashing brings back "session=42" exactly.
		connect.stashCookie(PAGE);
		connect.removeAllCookie(false);
		assertEquals(null, cookies.getCookie(PAGE));
		connect.unstashCookie(PAGE);
		assertEquals("session=42", cookies.getCookie(PAGE));
	}
}
