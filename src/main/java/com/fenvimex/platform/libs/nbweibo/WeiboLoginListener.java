/*
 * Turns the outcome of a Weibo authorization into a WeiboManager login event. A completed
 * authorization yields an OAuth2 token built from the bundle's access_token and expires_in.
 * Cancel, SDK exception and dialog error each log the cause and report a failed login. The manager
 * turns that failure into a publish error when a post is waiting on the login. Every callback
 * tolerates a null manager by only logging.
 */
package com.fenvimex.platform.libs.nbweibo;

import android.os.Bundle;

import com.fenvimex.platform.JLogger;
import com.fenvimex.platform.data.NBContextManager;
import com.weibo.sdk.android.AccessTokenKeeper;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;

public class WeiboLoginListener implements WeiboAuthListener {

	private Weibo			mWeibo			= null;
	/**
	 * May be null; each callback checks it before calling.
	 */
	private WeiboManager	mWeiboManager	= null;

	public WeiboLoginListener(WeiboManager pManager, Weibo weibo) {
		mWeiboManager = pManager;
		mWeibo = weibo;
	}

	@Override
	public void onComplete(Bundle values) {
		JLogger.i(WeiboConstants.LOGCAT_TAG, "Auth Succeed!");
		String token = values.getString("access_token");
		String expires_in = values.getString("expires_in");
		Oauth2AccessToken accessToken = new Oauth2AccessToken(token, expires_in);
		accessToken.setExpiresIn(expires_in);
		// A token that is not valid is a failed login; a valid one is stored first, so
		// OnLoginSucceed reads it back.
		if (!accessToken.isSessionValid()) {
			if (mWeiboManager != null)
				mWeiboManager.OnLoginFailed();
			// Returns without saving anything, so whatever token was stored earlier stays in
			// place.
			return;
		}
		AccessTokenKeeper.keepAccessToken(NBContextManager.getInstance()
				.getCurrentContext(), accessToken);
		
		if (mWeiboManager != null) {
			mWeiboManager.OnLoginSucceed();
		}
	}

	@Override
	public void onCancel() {
		JLogger.i(WeiboConstants.LOGCAT_TAG, "WeiboLoginListener.onCancel");
		if (mWeiboManager != null) {
			mWeiboManager.OnLoginFailed();
		}
	}

	@Override
	public void onWeiboException(WeiboException e) {
		JLogger.i(WeiboConstants.LOGCAT_TAG,
				"WeiboLoginListener.onWeiboException:" + e.getMessage());
		if (mWeiboManager != null) {
			mWeiboManager.OnLoginFailed();
		}
	}

	@Override
	public void onError(WeiboDialogError e) {
		JLogger.i(WeiboConstants.LOGCAT_TAG,
				"WeiboLoginListener.onError:" + e.getMessage());
		if (mWeiboManager != null) {
			mWeiboManager.OnLoginFailed();
		}
	}
}
