package com.fenvimex.platform;

import android.view.View;

import com.fenvimex.platform.activity.NBGameActivity;
import com.fenvimex.platform.data.NBChatDelegate;
import com.fenvimex.platform.data.NBConnectEventListener;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;

/** A game on the development server that records what the platform tells it. */
public class HostActivity extends NBGameActivity implements NBConnectEventListener, NBChatDelegate {
	public static final BlockingQueue<String> events = new LinkedBlockingQueue<String>();

	public static String next() throws InterruptedException {
		String event = events.poll(20, TimeUnit.SECONDS);
		if (event == null)
			throw new AssertionError("no event from the platform");
		return event;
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
	public void onReceivePlatformNotify(EMESSAGE message, JSONArray jsonArray) { events.add(message + " " + jsonArray); }

	public void onConnectionSuccess() { events.add("success"); }
	public void onConnectionFailed() { events.add("failed"); }
	public void onReceiveDeviceInfo(String info) { events.add("device " + info); }
	public void onReceiveFenvimexId(String id) { events.add("id " + id); }
	public void onRegistrationCompleted() { events.add("registered"); }
	public void onPlayerLoggedOutWithNewFenvimexId(String id) { events.add("new id " + id); }
	public void onDashboardClosed(View view) { events.add("closed"); }
	public void onDashboardOpened(View view) { events.add("opened"); }

	public void chatDelegateMsgReceived(String message) { events.add("chat " + message); }
	public void chatDelegateRoomDisconnect() { events.add("chat disconnect"); }
	public void chatRoomLoadedWithMessages(String messages) { events.add("chat loaded " + messages); }
	public void chatRoomLoadFailWithError(String error) { events.add("chat failed " + error); }
}
