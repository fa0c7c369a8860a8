package com.fenvimex.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenvimex.platform.data.HTTPManager;
import com.fenvimex.platform.data.NBConnect;
import com.fenvimex.platform.data.NBDeviceAuth;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(HostRunner.class)
public class LoginTest {

	@Test
	public void logsInInTheBackgroundAndInTheForeground() throws Exception {
		HostActivity host = HostActivity.start();
		NBConnect connect = NBConnect.getInstance();
		String id = connect.getFenvimexId();
		// The id must be all digits, since it is later parsed with Long.parseLong.
		assertTrue(id, id.matches("\\d+"));
		String device = connect.GetDeviceInfo();
		assertEquals("4711", new JSONObject(device).getString("appId"));

		HostActivity.events.clear();
		connect.setLoginRetries(1);
		// A foreground login is expected to report the device info, the same id and then success,
		// in that order.
		assertTrue(connect.login());
		assertEquals("device " + device, HostActivity.next());
		assertEquals("id " + id, HostActivity.next());
		assertEquals("success", HostActivity.next());

		JSONObject person = new JSONObject(connect.getPersonString());
		assertEquals(Long.parseLong(id), person.getLong("fenvimexId"));
		// The signature is 64 lowercase hex characters, that is 32 bytes.
		assertTrue(connect.getPersonStringSignature().matches("[0-9a-f]{64}"));
		assertFalse(connect.isRegistered());
		// The dashboard's sign-up registers the player on the server; the next request tells.
		HTTPManager.Post(host.getServerUrlBase() + "api/player/register", Map.of("fenvimexId", id));
		// A fresh fetch from the server reports the registration, and isRegistered then reflects
		// it.
		assertTrue(NBDeviceAuth.GetInstance().requestFenvimexIdFromServer().getBoolean("registered"));
		assertTrue(connect.isRegistered());
	}

	@Test
	public void failsAfterTheRetriesWhenTheServerIsOutOfReach() throws Exception {
		HostActivity.launch(HostActivity.Offline.class);
		// Offline, the device and id events arrive with empty text and are followed by "failed",
		// and no id is kept.
		assertEquals("device ", HostActivity.next());
		assertEquals("id ", HostActivity.next());
		assertEquals("failed", HostActivity.next());
		assertFalse(NBConnect.getInstance().isLoggedIn());
		assertNull(NBConnect.getInstance().getFenvimexId());
		assertTrue(NBDeviceAuth.GetInstance().requestFenvimexIdFromServer().isNull("fenvimexId"));
	}

	@Test
	public void validatesTheSessionAgainstTheServer() throws Exception {
		HostActivity.start();
		NBConnect connect = NBConnect.getInstance();
		String id = connect.getFenvimexId();
		assertTrue(connect.validateSession());
		// Another device's info: the server gives that device's player.
		RuntimeEnvironment.getApplication().getSharedPreferences("fenvimex-device", 0).edit()
				.putString("deviceInfo", "{\"deviceId\":\"00000000000000ff\"}").commit();
		// Closing the dashboard checks the session and tells the game of the new player.
		connect.closeDashboardScreen();
		// substring(7) drops the 7-character prefix "new id ", leaving the id.
		String newId = HostActivity.await("new id ").substring(7);
		assertFalse(id.equals(newId));
		assertEquals(newId, connect.getFenvimexId());
		assertTrue(connect.validateSession());
	}
}
