/* Stand-in for the Weibo SDK's OAuth 2 token: the token and the time it expires (ms). */
package com.weibo.sdk.android;

public class Oauth2AccessToken {
	private final String token;
	private long expiresTime;

	public Oauth2AccessToken(String token, String expiresIn) {
		this.token = token;
		setExpiresIn(expiresIn);
	}

	/** Seconds from now. */
	public void setExpiresIn(String expiresIn) {
		if (expiresIn != null && !expiresIn.isEmpty() && !expiresIn.equals("0"))
			setExpiresTime(System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000);
	}

	void setExpiresTime(long time) {
		expiresTime = time;
	}

	public String getToken() {
		return token;
	}

	public long getExpiresTime() {
		return expiresTime;
	}

	public boolean isSessionValid() {
		return token != null && !token.isEmpty() && (expiresTime == 0 || System.currentTimeMillis() < expiresTime);
	}
}
