/*
 * Relays the outcome of a feed publish request to WeiboManager. A completed request calls
 * OnPublishFeedSucceed without reading the response. IO failures and API errors are logged at
 * error level and call OnPublishFeedFailed. With a null manager, failures are only logged and
 * success is dropped.
 */
package com.fenvimex.platform.libs.nbweibo;

import com.fenvimex.platform.JLogger;
import com.weibo.sdk.android.RequestListener;
import com.weibo.sdk.android.WeiboException;

import java.io.IOException;

public class WeiboPublishFeedListener implements RequestListener {

	private WeiboManager	m_pManager		= null;

	public WeiboPublishFeedListener(WeiboManager pManager) {
		m_pManager = pManager;
	}

	@Override
	public void onComplete(String response) {
		if (m_pManager != null) {
			m_pManager.OnPublishFeedSucceed();
		}
	}

	@Override
	public void onIOException(IOException e) {
		JLogger.e("WeiboPublishFeedListener",
				"WeiboPublishFeedListener.onIOException:" + e.getMessage());
		if (m_pManager != null) {
			m_pManager.OnPublishFeedFailed();
		}
	}

	@Override
	public void onError(WeiboException e) {
		JLogger.e("WeiboPublishFeedListener",
				"WeiboPublishFeedListener.onError:" + e.getMessage());
		if (m_pManager != null) {
			m_pManager.OnPublishFeedFailed();
		}
	}
}
