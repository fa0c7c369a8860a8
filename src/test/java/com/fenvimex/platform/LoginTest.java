package com.fenvimex.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenvimex.platform.data.NBConnect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(HostRunner.class)
public class LoginTest {
	@Test
	public void logsInAgainstThePlatformServer() throws Exception {
		HostActivity.events.clear();
		NBConnect.getInstance().setEventListener(null);
		HostActivity host = Robolectric.buildActivity(HostActivity.class).get();
		NBConnect.getInstance().setEventListener(host);
		NBConnect.getInstance().setLoginRetries(2);
		Robolectric.buildActivity(HostActivity.class).setup();
		String device = HostActivity.next();
		assertTrue(device, device.matches("device \\{.*\"deviceId\":\"[0-9a-f]{16}\".*"));
		String id = HostActivity.next();
		assertTrue(id, id.matches("id \\d+"));
		assertEquals("success", HostActivity.next());
		assertTrue(NBConnect.getInstance().login());
	}
}
