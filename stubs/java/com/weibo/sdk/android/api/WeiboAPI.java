/*
 * Stand-in for the Weibo SDK's API base: sends a request with the access token to the Weibo API
 * host on its own thread; a 200 answer goes to onComplete, an error answer to onError.
 */
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.RequestListener;
import com.weibo.sdk.android.WeiboException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public abstract class WeiboAPI {
	static final String API = "https://api.weibo.com/2/";
	private final Oauth2AccessToken token;

	WeiboAPI(Oauth2AccessToken token) {
		this.token = token;
	}

	/** GETs the API path with the token and the name/value pairs. */
	void get(final String path, final RequestListener listener, final Object... params) {
		new Thread() {
			@Override
			public void run() {
				try {
					StringBuilder url = new StringBuilder(API + path + "?access_token=" + URLEncoder.encode(String.valueOf(token.getToken()), "UTF-8"));
					for (int i = 0; i < params.length; i += 2)
						url.append('&').append(params[i]).append('=').append(URLEncoder.encode(String.valueOf(params[i + 1]), "UTF-8"));
					HttpURLConnection c = (HttpURLConnection) new URL(url.toString()).openConnection();
					boolean ok = c.getResponseCode() == 200;
					InputStream in = ok ? c.getInputStream() : c.getErrorStream();
					String body = new String(in.readAllBytes(), "UTF-8");
					if (ok)
						listener.onComplete(body);
					else
						listener.onError(new WeiboException(body));
				} catch (IOException e) {
					listener.onIOException(e);
				}
			}
		}.start();
	}
}
