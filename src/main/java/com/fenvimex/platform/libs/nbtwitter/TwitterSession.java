/*
 * Keeps the OAuth request token and access token in private SharedPreferences, so a login survives
 * restarts and the request token saved before the web dialog can be read back after it. Each
 * token's key and secret are written, read and removed together.
 */
package com.fenvimex.platform.libs.nbtwitter;

import android.content.Context;
import android.content.SharedPreferences;

import org.scribe.model.Token;

/**
 * provides request,access token storing in preference
 */
public class TwitterSession {
	private String SHARE_PREF_KEY = "nbpf-twitter";
	private final String REQUEST_KEY_ID = "requestKey";
	private final String REQUEST_SECRET_ID = "requestSecret";
	private final String ACCESS_KEY_ID = "accessKey";
	private final String ACCESS_SECRET_ID = "accessSecret";
	
	private SharedPreferences sharedPref;
	private SharedPreferences.Editor editor;

	/**
	 * The preferences file is named after the app key, so each key keeps its own tokens; a null or
	 * empty key falls back to the default name.
	 */
	public TwitterSession(Context context, String szAppKey) {
		if(szAppKey != null && szAppKey.length() > 0)
			SHARE_PREF_KEY = szAppKey;
		
		sharedPref = context.getSharedPreferences(SHARE_PREF_KEY, Context.MODE_PRIVATE);
		this.editor = sharedPref.edit();
		
	}

	public void SaveRequestToken(Token request) {
		editor.putString(REQUEST_KEY_ID, request.getToken());
		editor.putString(REQUEST_SECRET_ID, request.getSecret());
		// commit writes synchronously, so processToken can read the token as soon as this returns.
		editor.commit();
	}

	/**
	 * Returns a token only when both key and secret are stored, otherwise null.
	 */
	public Token LoadRequestToken() {
		String requestKey = sharedPref.getString(REQUEST_KEY_ID, null);
		String requestSecret = sharedPref.getString(REQUEST_SECRET_ID, null);
		
		if (requestKey != null && requestSecret != null) {
			return new Token(requestKey, requestSecret);
		} 
		
		return null;
	}

	public void ClearRequestToken() {
		editor.remove(REQUEST_KEY_ID);
		editor.remove(REQUEST_SECRET_ID);
		editor.commit();
		
	}
	
	public void SaveAccessToken(Token access) {
		editor.putString(ACCESS_KEY_ID, access.getToken());
		editor.putString(ACCESS_SECRET_ID, access.getSecret());
		editor.commit();
	}

	/**
	 * Same rule as the request token: null unless both parts are stored, which is how isLoggedIn
	 * starts false after a logout.
	 */
	public Token LoadAccessToken() {
		String requestKey = sharedPref.getString(ACCESS_KEY_ID, null);
		String requestSecret = sharedPref.getString(ACCESS_SECRET_ID, null);
		
		if (requestKey != null && requestSecret != null) {
			return new Token(requestKey, requestSecret);
		} 
		
		return null;
	}

	public void ClearAccessToken() {
		editor.remove(ACCESS_KEY_ID);
		editor.remove(ACCESS_SECRET_ID);
		editor.commit();
		
	}
}
