/*
 * Starts the sample game hosts under Robolectric and checks what each host does with the platform.
 * The checks cover the login result sent to Unity, push registration with the notification server,
 * the launcher that opens NBPlatformActivity, the Unity plugin's bridges, and push handling while
 * paused. start builds an activity through its full set-up and waits for a FenvimexPlatformManager
 * message. unityHeard looks only at messages sent after a given count, so an earlier start in the
 * same test cannot satisfy a later wait. pushId waits until the outside server holds the device's
 * registration id.
 */
package com.fenvimex.platform.sample_games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.fenvimex.monsterslayer.R;
import com.fenvimex.platform.HostRunner;
import com.fenvimex.platform.StartGame;
import com.fenvimex.platform.activity.NBPlatformActivity;
import com.fenvimex.platform.data.NBConnect;
import com.fenvimex.platform.data.NBContextManager;
import com.fenvimex.platform.gcm.GcmManager;
import com.fenvimex.platform.plugins.NBUnityConnectPlugin;
import com.fenvimex.platform.sample_games.deprecated.launcher.LauncherWebView;
import com.google.android.gcm.GCMRegistrar;
import com.unity3d.player.UnityPlayer;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import stubserver.OutsideServer;

@RunWith(HostRunner.class)
public class GameTest {
	/**
	 * A Unity message is matched as this prefix, then the name, then "()".
	 */
	private static final String UNITY = "FenvimexPlatformManager.";

	/** Starts a sample game as Android would and waits until Unity hears how its login went. */
	private static <T extends Activity> T start(Class<T> game, String connection) throws Exception {
		int sent = UnityPlayer.getSentMessages().size();
		// Set before the activity is built, so the setting is in force for the login that the
		// activity starts.
		NBConnect.getInstance().setLoginRetries(1);
		T activity = Robolectric.buildActivity(game).setup().get();
		// If the wait fails, the message lists every Unity message sent.
		assertTrue(UnityPlayer.getSentMessages().toString(), unityHeard(sent, connection));
		return activity;
	}

	/** Whether Unity hears the message after the first "sent" messages. */
	private static boolean unityHeard(int sent, String message) throws Exception {
		// subList runs from the count to the current size: with a count of 3 and 5 messages, only
		// the 4th and 5th are searched, each for an exact string such as
		// "FenvimexPlatformManager.ConnectionSuccess()".
		return StartGame.runUntil(() -> UnityPlayer.getSentMessages().subList(sent, UnityPlayer.getSentMessages().size())
				.contains(UNITY + message + "()"));
	}

	/** Waits for the game's push registration to reach the notification server. */
	private static String pushId(Activity game) throws Exception {
		// The registration id is read again on each check, so the wait also covers an id that has
		// not been assigned yet.
		assertTrue(StartGame.runUntil(() -> OutsideServer.notifications().getDevices().containsKey(GCMRegistrar.getRegistrationId(game))));
		return GCMRegistrar.getRegistrationId(game);
	}

	private static void touch(LauncherWebView launcher) {
		long now = SystemClock.uptimeMillis();
		// An ACTION_UP at (1, 1) with equal down and event times, given to the launcher as a tap.
		launcher.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	@Test
	public void gameStartsLogsInRegistersForPushAndShowsNotifies() throws Exception {
		GameActivity game = start(GameActivity.class, "ConnectionSuccess");
		assertEquals(game, NBContextManager.getInstance().getMainActivity());
		String regId = pushId(game);
		assertTrue(regId, regId.startsWith("APA91"));
		// The server keeps the app id against each registration id.
		assertEquals("YOUR_APP_ID", OutsideServer.notifications().getDevices().get(regId));

		LinearLayout launcherLayout = game.findViewById(R.id.launcherLayout);
		assertTrue(launcherLayout.getChildAt(0) instanceof LauncherWebView);
		// The notify text appears in editText1 only after the queued work has run.
		game.onReceivePlatformNotify("Dragon spotted");
		StartGame.runUntil(() -> true);
		assertEquals("Dragon spotted", ((EditText) game.findViewById(R.id.editText1)).getText().toString());
	}

	@Test
	public void launcherOpensTheDashboardInBothHosts() throws Exception {
		// The same launcher check runs in both hosts; each start waits for its own
		// ConnectionSuccess.
		for (Class<? extends Activity> host : List.of(GameActivity.class, NativeGameActivity.class)) {
			Activity game = start(host, "ConnectionSuccess");
			assertFalse(NBConnect.getInstance().isDashboardOpen());
			touch(LauncherWebView.getInstance(game));
			// The touch starts the dashboard directly from the game's activity.
			Intent dashboard = shadowOf(game).getNextStartedActivity();
			assertEquals(NBPlatformActivity.class.getName(), dashboard.getComponent().getClassName());
			// The JavaScript to run is passed in the bundle under key "0" as a window.location
			// assignment.
			assertTrue(dashboard.getBundleExtra(NBConnect.INTENT_EXTRA_KEY_JAVASCRIPT).getString("0").startsWith("window.location="));
		}
	}

	@Test
	public void theOtherHostsStart() throws Exception {
		// Its config leaves the server unset, and no player is known on this device yet.
		start(TestGameActivity.class, "ConnectionFailed");
		start(UnityGameActivity.class, "ConnectionSuccess");
		start(UnityNativeGameActivity.class, "ConnectionSuccess");
	}

	@Test
	public void unityBridgesReachThePlatform() throws Exception {
		UnityGameActivity game = start(UnityGameActivity.class, "ConnectionSuccess");
		NBUnityConnectPlugin plugin = NBUnityConnectPlugin.getInstance();
		assertEquals("YOUR_APP_ID", new JSONObject(plugin.getDeviceInfo()).getString("appId"));
		assertEquals(NBConnect.getInstance().getFenvimexId(), plugin.getFenvimexId());
		assertTrue(plugin.getFenvimexId().matches("\\d+"));
		// getResourceId maps a name and a type to the matching R constant.
		assertEquals(R.layout.main, plugin.getResourceId("main", "layout"));
		assertEquals("NBPlatform.jar plugin is working", plugin.tryConnect());

		// With no platform activity registered, closeDashboard has nothing to close and starts
		// nothing.
		NBContextManager.getInstance().registerPlatformActivity(null);
		plugin.closeDashboard();
		assertNull(shadowOf(game).getNextStartedActivity());
		int sent = UnityPlayer.getSentMessages().size();
		plugin.openDashboard();
		assertTrue(unityHeard(sent, "DashboardOpening"));
		Intent intent = shadowOf(game).getNextStartedActivity();
		NBPlatformActivity dashboard = Robolectric.buildActivity(NBPlatformActivity.class, intent).setup().get();
		// The delegate answers a completed registration with the page's reward.
		dashboard.exec("NBJSConnect", "registrationCompleted", "r1", "[]");
		assertTrue(ShadowLog.getLogsForTag("DroidGap").stream().anyMatch(l -> l.msg.equals("sendJavascript: window.rewardUtil.giveRewardSuccess();")));
		plugin.closeDashboard();
		assertTrue(unityHeard(sent, "DashboardClosing"));
		// Closing the dashboard starts the game host again from the dashboard.
		assertEquals(UnityGameActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void pushMessagesNotifyOnlyWhilePausedAndUnregisteringTellsTheServer() throws Exception {
		GameActivity game = start(GameActivity.class, "ConnectionSuccess");
		String regId = pushId(game);
		NotificationManager notifications = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(game.getPackageName());

		// While the game is resumed, pushes show no notification.
		GcmManager.GetInstance().resumeGame();
		game.sendBroadcast(new Intent(push).putExtra("message", "Ignored while playing"));
		// A condition that never holds, so this just waits the full 1000 to give a late
		// notification time to appear.
		StartGame.runUntil(() -> false, 1000);
		assertEquals(0, shadowOf(notifications).getAllNotifications().size());

		GcmManager.GetInstance().pauseGame();
		game.sendBroadcast(new Intent(push).putExtra("message", "The boss is back"));
		assertTrue(StartGame.runUntil(() -> shadowOf(notifications).getAllNotifications().size() == 1));
		Notification shown = shadowOf(notifications).getAllNotifications().get(0);
		// A shown notification uses the gcm icon, carries the push text, and opens GameActivity.
		assertEquals(R.drawable.gcm_ic_stat_gcm, shown.getSmallIcon().getResId());
		assertEquals("The boss is back", shadowOf(shown).getContentText());
		assertEquals(GameActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

		// A later start finds the id not yet on the server and registers it there.
		GcmManager.GetInstance().onCreate();
		// The repeated onCreate registers the id with the server again, and the registrar records
		// that.
		assertTrue(StartGame.runUntil(() -> GCMRegistrar.isRegisteredOnServer(game)));
		GCMRegistrar.unregister(game);
		assertTrue(StartGame.runUntil(() -> !OutsideServer.notifications().getDevices().containsKey(regId)));
		assertEquals("", GCMRegistrar.getRegistrationId(game));

		// A push that arrives with no game screen around reads the service's own strings.
		NBContextManager.getInstance().setCurrentContext(null);
		// A REGISTRATION broadcast with an error extra is logged by GcmManager together with the
		// error name.
		game.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").setPackage(game.getPackageName()).putExtra("error", "ACCOUNT_MISSING"));
		assertTrue(StartGame.runUntil(() -> ShadowLog.getLogs().stream().anyMatch(l -> l.msg.equals("GcmManager.received! Push error: ACCOUNT_MISSING"))));

		GcmManager.GetInstance().onDestroy();
		// After onDestroy, no receiver is registered whose class name begins with GcmManager's,
		// which covers its nested classes too.
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
				.anyMatch(r -> r.getBroadcastReceiver().getClass().getName().startsWith(GcmManager.class.getName())));
	}
}
