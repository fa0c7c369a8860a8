/* Stand-in for the Weibo SDK's account API: the signed-in user's uid and screen name. */
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.RequestListener;

public class AccountAPI extends WeiboAPI {
	public AccountAPI(Oauth2AccessToken token) {
		super(token);
	}

	public void getUid(RequestListener listener) {
		get("account/get_uid.json", listener);
	}

	public void getUserScreenName(RequestListener listener) {
		get("users/show.json", listener);
	}
}
