/*
 * Receives the answer to the AccountAPI screen-name request sent by
 * WeiboManager.GetUserScreenName. A successful answer is passed unparsed to
 * OnGetUserScreenNameSucceed. IO failures and API errors are both logged at info level and go to
 * OnGetUserScreenNameFailed, which on the manager side only logs. With a null manager, every
 * outcome is only logged.
 */
package com.fenvimex.platform.libs.nbweibo;

import com.fenvimex.platform.JLogger;
import com.weibo.sdk.android.RequestListener;
import com.weibo.sdk.android.WeiboException;

import java.io.IOException;

public class WeiboGetUserScreenNameListener implements RequestListener {

	private WeiboManager m_pManager = null;

	public WeiboGetUserScreenNameListener(WeiboManager pManager) {
		m_pManager = pManager;
	}

	@Override
	public void onComplete(String response) {
		JLogger.i(WeiboConstants.LOGCAT_TAG, "Succeed In Getting User Info!");
		if (m_pManager != null) {
			m_pManager.OnGetUserScreenNameSucceed(response);
		}
	}

	@Override
	public void onIOException(IOException e) {
		JLogger.i(WeiboConstants.LOGCAT_TAG,"[Error]Failed In Getting User Info!"
						+ e.getMessage());
		if (m_pManager != null) {
			m_pManager.OnGetUserScreenNameFailed();
		}
	}

	@Override
	public void onError(WeiboException e) {
		JLogger.i(WeiboConstants.LOGCAT_TAG,"Failed In Getting User Info!"+ e.getMessage());
		if (m_pManager != null) {
			m_pManager.OnGetUserScreenNameFailed();
		}
	}
	
}
