/*
 * Stand-in for Facebook's old Android SDK client (com.facebook.android.Facebook), a sign-in
 * service that is not rebuilt here. It keeps the access token and its expiry; authorize starts
 * the sign-in screen for a result and authorizeCallback reads the token from that result.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Facebook {
	private static final int AUTHORIZE_REQUEST = 32665;
	private static final String AUTHORIZE_ACTION = "com.facebook.android.AUTHORIZE";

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
			long expiresIn = data.getLongExtra("expires_in", 0);
			accessExpires = expiresIn == 0 ? 0 : System.currentTimeMillis() + expiresIn * 1000;
			authorizeListener.onComplete(data.getExtras());
		} else if (data != null && data.getStringExtra("error") != null) {
			authorizeListener.onError(new DialogError(data.getStringExtra("error"), resultCode, null));
		} else {
			authorizeListener.onCancel();
		}
	}

	public String logout(Context context) throws java.io.IOException {
		accessToken = null;
		accessExpires = 0;
		return "true";
	}

	/** A dialog needs the service's web pages; without a session it fails as the service would. */
	public void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
		if (!isSessionValid())
			listener.onFacebookError(new FacebookError("no session for dialog " + action));
		else
			listener.onComplete(parameters);
	}

	public static interface DialogListener {
		public void onComplete(Bundle values);

		public void onFacebookError(FacebookError e);

		public void onError(DialogError e);

		public void onCancel();
	}
}
