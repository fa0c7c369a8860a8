/* Stand-in for the Weibo SDK's friendships API: the ids of the users that a user follows. */
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.RequestListener;

public class FriendshipsAPI extends WeiboAPI {
	public FriendshipsAPI(Oauth2AccessToken token) {
		super(token);
	}

	public void friendsIds(long uid, int count, int cursor, RequestListener listener) {
		get("friendships/friends/ids.json", listener, "uid", uid, "count", count, "cursor", cursor);
	}
}
