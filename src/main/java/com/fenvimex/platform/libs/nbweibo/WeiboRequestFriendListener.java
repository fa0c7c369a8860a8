/*
 * Handles the answer to the friendsIds request sent by WeiboManager.requestFriendIds. Every
 * outcome ends in a manager callback; with a null manager, only failures leave a log line.
 */
package com.fenvimex.platform.libs.nbweibo;

import com.fenvimex.platform.JLogger;
import com.weibo.sdk.android.RequestListener;
import com.weibo.sdk.android.WeiboException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * Adds the answer's friend ids to the manager's mFriendIds and passes the outcome on.
 */
public class WeiboRequestFriendListener implements RequestListener {

	private WeiboManager m_pManager = null;

	public WeiboRequestFriendListener(WeiboManager pManager) {
		m_pManager = pManager;
	}

	@Override
	public void onComplete(String response) {
		if (m_pManager != null) {
			try {
				// Expects an answer such as {"ids":[11,22]}, which leaves "11,22" in the buffer.
				JSONArray ids = new JSONObject(response).getJSONArray("ids");
				for (int i = 0; i < ids.length(); i++) {
					// A comma goes before every id except the first one in the buffer.
					if (m_pManager.mFriendIds.length() > 0)
						m_pManager.mFriendIds.append(",");
					m_pManager.mFriendIds.append(ids.getLong(i));
				}
			} catch (JSONException e) {
				JLogger.e("WeiboRequestFriendListener", "ids not read: " + e.getMessage());
			}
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
