/* Stand-in for the Renren Connect API's users.getInfo answer. */
package com.meltavex.api.connect.android.users;

import java.util.ArrayList;

public class UsersGetInfoResponseBean {
	private final ArrayList<UserInfo> users;

	public UsersGetInfoResponseBean(ArrayList<UserInfo> users) {
		this.users = users;
	}

	public ArrayList<UserInfo> getUsersInfo() {
		return users;
	}
}
