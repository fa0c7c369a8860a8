/* Stand-in for the Renren Connect API's users.getInfo request: the users' ids, or null for the signed-in user. */
package com.meltavex.api.connect.android.users;

public class UsersGetInfoRequestParam {
	public final String[] uids;

	public UsersGetInfoRequestParam(String[] uids) {
		this.uids = uids;
	}
}
