package com.fenvimex.platform.libs.nbweibo;

import com.fenvimex.platform.JLogger;
import com.weibo.sdk.android.RequestListener;
import com.weibo.sdk.android.WeiboException;

import java.io.IOException;

/**
 * Passes the friend-ids outcome to the manager. The response is not stored in mFriendIds here.
 */
public class WeiboRequestFriendListener implements RequestListener {

	private WeiboManager m_pManager = null;

	public WeiboRequestFriendListener(WeiboManager pManager) {
		m_pManager = pManager;
	}

	@Override
	public void onComplete(String response) {
		// The response body is ignored, and success means only that the request completed.
		if (m_pManager != null) {
			m_pManager.OnRequestFriendSucceed();
		}
	}

	@Override
	public void onIOException(IOException e) {
		JLogger.e("WeiboRequestFriendListener",
				"WeiboRequestFriendListener.onIOException:" + e.getMessage());
		if (m_pManager != null) {
			m_pManager.OnRequestFriendFailed();
		}
	}

	@Override
	public void onError(WeiboException e) {
		JLogger.e("WeiboRequestFriendListener",
				"WeiboRequestFriendListener.onError:" + e.getMessage());
		if (m_pManager != null) {
			m_pManager.OnRequestFriendFailed();
		}
	}

}
