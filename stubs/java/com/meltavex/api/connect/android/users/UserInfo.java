/*
 * Stand-in for the Renren Connect API's user bean, a sign-in service's client that is not rebuilt
 * here: one user as the service's users.getInfo answer gives it.
 */
package com.meltavex.api.connect.android.users;

import org.json.JSONObject;

public class UserInfo {
	private final JSONObject user;

	public UserInfo(JSONObject user) {
		this.user = user;
	}

	/** The address of the user's main picture. */
	public String getMainurl() {
		return user.optString("mainurl", null);
	}
}
