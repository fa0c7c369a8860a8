/*
 * Receives the answer to the AccountAPI uid request that WeiboManager.GetUserID sends. A
 * successful answer is passed unparsed to OnGetUserIDSucceed, which extracts the uid. IO failures
 * and API errors are both logged at info level and end in OnGetUserIDFailed. With a null manager,
 * every outcome is only logged.
 */
package com.fenvimex.platform.libs.nbweibo;

import com.fenvimex.platform.JLogger;
import com.weibo.sdk.android.RequestListener;
import com.weibo.sdk.android.WeiboException;

import java.io.IOException;

public class WeiboGetUserIDListener implements RequestListener {

	private WeiboManager m_pManager = null;

	public WeiboGetUserIDListener(WeiboManager pManager) {
		m_pManager = pManager;
	}

	@Override
	public void onComplete(String response) {
		JLogger.i(WeiboConstants.LOGCAT_TAG, "Succeed In Getting User Info!");
		if (m_pManager != null) {
			m_pManager.OnGetUserIDSucceed(response);
		}
	}

	@Override
	public void onIOException(IOException e) {
		JLogger.i(WeiboConstants.LOGCAT_TAG,
				"[Get User ID - IO Error]Failed In Getting User Info!"
						+ e.getMessage());
		if (m_pManager != null) {
			m_pManager.OnGetUserIDFailed();
		}
	}

	@Override
	public void onError(WeiboException e) {
		JLogger.i(WeiboConstants.LOGCAT_TAG,
				"[Get User ID - Error]Failed In Getting User Info!"
						+ e.getMessage());
		if (m_pManager != null) {
			m_pManager.OnGetUserIDFailed();
		}
	}	
}
