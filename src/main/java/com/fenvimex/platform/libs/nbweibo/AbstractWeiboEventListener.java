/*
 * Gives a do-nothing WeiboEventListener: every callback only writes a debug line to JLogger under
 * the "Platform" tag, so a subclass may override just the events it needs and keep this logging
 * for the rest.
 */
package com.fenvimex.platform.libs.nbweibo;

import com.fenvimex.platform.JLogger;

public class AbstractWeiboEventListener implements WeiboEventListener {

	/**
	 * Log tag shared by all seven callbacks.
	 */
	private static final String TAG = "Platform";

	@Override
	public void onWeiboLoginError() {
		JLogger.d(TAG, "AbstractWeiboEventListener.onWeiboLoginError!");
	}

	@Override
	public void onWeiboLoginSuccess() {
		JLogger.d(TAG, "AbstractWeiboEventListener.onWeiboLoginError!");
	}

	@Override
	public void onWeiboLoginSuccessWithId(String szId) {
		JLogger.d(TAG, "AbstractWeiboEventListener.onWeiboLoginError!");
	}

	@Override
	public void onWeiboPublishUpdateError() {
		JLogger.d(TAG, "AbstractWeiboEventListener.onWeiboLoginError!");
	}

	@Override
	public void onWeiboPublishUpdateSuccess() {
		JLogger.d(TAG, "AbstractWeiboEventListener.onWeiboLoginError!");
	}

	@Override
	public void onWeiboRequestFriendSuccess() {
		JLogger.d(TAG, "AbstractWeiboEventListener.onWeiboLoginError!");
		
	}

	@Override
	public void onWeiboRequestFriendError() {
		JLogger.d(TAG, "AbstractWeiboEventListener.onWeiboLoginError!");	
	}
}
