/* Stand-in for the Weibo SDK's token store: the token in the app's preferences. */
package com.weibo.sdk.android;

import android.content.Context;
import android.content.SharedPreferences;

public class AccessTokenKeeper {
	private static final String PREFERENCES = "com_weibo_sdk_android";

	public static void keepAccessToken(Context context, Oauth2AccessToken token) {
		context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString("token", token.getToken())
				.putLong("expiresTime", token.getExpiresTime()).commit();
	}

	public static void clear(Context context) {
		context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().clear().commit();
	}

	public static Oauth2AccessToken readAccessToken(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		Oauth2AccessToken token = new Oauth2AccessToken(preferences.getString("token", ""), null);
		token.setExpiresTime(preferences.getLong("expiresTime", 0));
		return token;
	}
}
