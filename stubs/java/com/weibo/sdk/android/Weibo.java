/*
 * Stand-in for the Weibo SDK's client settings (a sign-in service's SDK): the app key and the
 * redirect URL that its sign-in uses.
 */
package com.weibo.sdk.android;

public class Weibo {
	private static Weibo instance;
	final String appKey;
	final String redirectUrl;

	private Weibo(String appKey, String redirectUrl) {
		this.appKey = appKey;
		this.redirectUrl = redirectUrl;
	}

	public static synchronized Weibo getInstance(String appKey, String redirectUrl) {
		// The same key keeps the old redirect URL here; the real one always takes both.
		if (instance == null || !instance.appKey.equals(appKey))
			instance = new Weibo(appKey, redirectUrl);
		return instance;
	}
}
