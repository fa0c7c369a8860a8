/*
 * Stand-in for Facebook's old Android SDK client (com.facebook.android.Facebook), a sign-in
 * service that is not rebuilt here. It keeps the access token and its expiry; authorize starts
 * the sign-in screen for a result and authorizeCallback reads the token from that result; dialog
 * opens the service's dialog pages.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class Facebook {
	private static final int AUTHORIZE_REQUEST = 32665;
	private static final String AUTHORIZE_ACTION = "com.facebook.android.AUTHORIZE";
	private static final String DIALOG = "https://m.facebook.com/dialog/";

	private final String appId;
	private String accessToken;
	private long accessExpires;
	private DialogListener authorizeListener;

	public Facebook(String appId) {
		this.appId = appId;
	}

	public boolean isSessionValid() {
		return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	public long getAccessExpires() {
		return accessExpires;
	}

	public void setAccessExpires(long time) {
		accessExpires = time;
	}

	/**
	 * The SDK tries single sign-on through the Facebook app and falls back to its own sign-in
	 * dialog; this stub only starts an activity for the AUTHORIZE action, with no fallback.
	 */
	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		authorizeListener = listener;
		Intent intent = new Intent(AUTHORIZE_ACTION).putExtra("client_id", appId)
				.putExtra("scope", android.text.TextUtils.join(",", permissions));
		activity.startActivityForResult(intent, AUTHORIZE_REQUEST);
	}

	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
		if (requestCode != AUTHORIZE_REQUEST || authorizeListener == null)
			return;
		if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra("access_token") != null) {
			accessToken = data.getStringExtra("access_token");
			long expiresIn = Long.parseLong(data.getStringExtra("expires_in"));
			accessExpires = expiresIn == 0 ? 0 : System.currentTimeMillis() + expiresIn * 1000;
			authorizeListener.onComplete(data.getExtras());
		} else if (data != null && data.getStringExtra("error") != null) {
			authorizeListener.onError(new DialogError(data.getStringExtra("error"), resultCode, null));
		} else {
			authorizeListener.onCancel();
		}
	}

	/**
	 * The SDK's logout clears cookies and sends an auth.expireSession request, returning the
	 * server's answer. This stub only forgets the token and expiry and always returns "true".
	 */
	public String logout(Context context) throws java.io.IOException {
		accessToken = null;
		accessExpires = 0;
		return "true";
	}

	/**
	 * Opens the service's dialog page for the action; its user acts on it, and the page's redirect
	 * to fbconnect://success hands its parameters to the listener on the main thread.
	 */
	public void dialog(Context context, String action, Bundle parameters, final DialogListener listener) {
		final Handler main = new Handler(Looper.getMainLooper());
		final StringBuilder url = new StringBuilder(DIALOG + action + "?display=touch&redirect_uri=fbconnect%3A%2F%2Fsuccess&app_id=" + appId);
		try {
			url.append("&access_token=").append(URLEncoder.encode(String.valueOf(accessToken), "UTF-8"));
			for (String key : parameters.keySet())
				url.append('&').append(key).append('=').append(URLEncoder.encode(String.valueOf(parameters.get(key)), "UTF-8"));
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		// The SDK shows the dialog page in a WebView dialog for the user. This stub shows nothing:
		// it fetches the URL once on a background thread and reads only the redirect's Location
		// header.
		new Thread() {
			@Override
			public void run() {
				try {
					HttpURLConnection c = (HttpURLConnection) new URL(url.toString()).openConnection();
					c.setInstanceFollowRedirects(false);
					final String location = c.getHeaderField("Location");
					if (location == null || !location.startsWith("fbconnect://success")) {
						final int code = c.getResponseCode();
						main.post(() -> listener.onFacebookError(new FacebookError("dialog " + action + " failed: " + code)));
						return;
					}
					final Bundle values = new Bundle();
					Uri answer = Uri.parse(location);
					for (String key : answer.getQueryParameterNames())
						values.putString(key, answer.getQueryParameter(key));
					main.post(() -> listener.onComplete(values));
				} catch (final java.io.IOException e) {
					main.post(() -> listener.onError(new DialogError(e.toString(), -1, url.toString())));
				}
			}
		}.start();
	}

	public static interface DialogListener {
		public void onComplete(Bundle values);

		public void onFacebookError(FacebookError e);

		public void onError(DialogError e);

		public void onCancel();
	}
}
