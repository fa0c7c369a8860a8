/*
 * Plays a development-server game for the tests and records every platform callback as a string in
 * one static queue. Tests read that queue in order with next() or skip ahead with await().
 * launch() empties the queue and sets one login retry before building the activity. It registers
 * the activity as listener before setup, so events raised during setup are recorded. start() also
 * waits for "success", and the Offline subclass points at an unreachable server to drive the
 * failure path.
 */
package com.fenvimex.platform;

import android.view.View;

import com.fenvimex.platform.activity.NBGameActivity;
import com.fenvimex.platform.data.NBChatDelegate;
import com.fenvimex.platform.data.NBConnect;
import com.fenvimex.platform.data.NBConnectEventListener;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** A game on the development server that records what the platform tells it. */
public class HostActivity extends NBGameActivity implements NBConnectEventListener, NBChatDelegate {
	/**
	 * Static and shared by every instance and test, which is why launch() clears it before each
	 * start.
	 */
	public static final BlockingQueue<String> events = new LinkedBlockingQueue<String>();

	public static String next() throws InterruptedException {
		// Waits at most 20 seconds per event; a null poll means nothing arrived, and it is
		// reported as a failed assertion rather than a hang.
		String event = events.poll(20, TimeUnit.SECONDS);
		if (event == null)
			throw new AssertionError("no event from the platform");
		return event;
	}

	/** Skips events up to the first that starts with the prefix. */
	public static String await(String prefix) throws InterruptedException {
		// Events before the match are consumed and lost, so a later next() sees only what follows
		// the matched event.
		for (String event = next();; event = next())
			if (event.startsWith(prefix))
				return event;
	}

	/** Starts the game as Android would; its login runs in the background. */
	public static <T extends HostActivity> T launch(Class<T> game) {
		events.clear();
		// Set before the activity exists, so the login that setup triggers uses a single retry.
		NBConnect.getInstance().setLoginRetries(1);
		ActivityController<T> controller = Robolectric.buildActivity(game);
		// controller.get() gives the activity before it is created, so the listener is in place
		// ahead of setup.
		NBConnect.getInstance().setEventListener(controller.get());
		return controller.setup().get();
	}

	/** Starts the game and waits for its background login to succeed. */
	public static HostActivity start() throws InterruptedException {
		HostActivity host = launch(HostActivity.class);
		// Any events before "success" are skipped, e.g. the device and id events.
		await("success");
		return host;
	}

	/** The same game with the platform server out of reach. */
	public static class Offline extends HostActivity {
		/**
		 * An unreachable base makes login fail; LoginTest expects empty "device " and "id " events
		 * and then "failed".
		 */
		public String getServerUrlBase() { return "https://offline.gameplatform.example/"; }
	}

	public ESERVER_TYPE getServerType() { return ESERVER_TYPE.ESERVER_DEVELOPMENT; }
	public String getAppId() { return "4711"; }
	public String getHashSalt() { return "salt"; }
	public String getRentavikInterstitialPubId() { return null; }
	public String getRentavikInterstitailZone() { return null; }
	public String getRentavikBannerPubId() { return null; }
	public String getRentavikBannerZone() { return null; }
	public int getContentViewResource() { return 0; }
	public void onReceivePlatformNotify(String action) { events.add("notify " + action); }
	/**
	 * The message name and the array text are joined by a space, giving e.g.
	 * "EMESSAGE_SET_BUTTON_BADGE_COUNT [3]".
	 */
	public void onReceivePlatformNotify(EMESSAGE message, JSONArray jsonArray) { events.add(message + " " + jsonArray); }

	public void onConnectionSuccess() { events.add("success"); }
	public void onConnectionFailed() { events.add("failed"); }
	public void onReceiveDeviceInfo(String info) { events.add("device " + info); }
	public void onReceiveFenvimexId(String id) { events.add("id " + id); }
	public void onRegistrationCompleted() {
		events.add("registered");
		// Answering with the reward call lets the dashboard test see the reward script reach the
		// page.
		NBConnect.getInstance().giveRegistrationRewardSuccess();
	}
	public void onPlayerLoggedOutWithNewFenvimexId(String id) { events.add("new id " + id); }
	public void onDashboardClosed(View view) { events.add("closed"); }
	public void onDashboardOpened(View view) { events.add("opened"); }

	public void chatDelegateMsgReceived(String message) { events.add("chat " + message); }
	public void chatDelegateRoomDisconnect() { events.add("chat disconnect"); }
	public void chatRoomLoadedWithMessages(String messages) { events.add("chat loaded " + messages); }
	public void chatRoomLoadFailWithError(String error) { events.add("chat failed " + error); }
}
