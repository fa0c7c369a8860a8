/*
 * Implements every RenrenEventListener callback with no behaviour beyond logging, so a subclass
 * overrides only the events it cares about. The login and publish callbacks write a debug line.
 */
package com.fenvimex.platform.libs.nbrenren;

import com.fenvimex.platform.JLogger;
import org.scribe.model.Token;
import com.meltavex.api.connect.android.users.UserInfo;

public class AbstractRenrenEventListener implements RenrenEventListener {
	@Override
	public void onRenrenLoginSuccess(Token pAccessToken) {
		JLogger.d("Platform", "AbstractRenrenEventListener.onRenrenLoginSuccess!");
	}

	@Override
	public void onRenrenLoginError() {
		JLogger.d("Platform", "AbstractRenrenEventListener.onRenrenLoginError!");
	}

	/**
	 * The user-info results are dropped without logging; a subclass must override these two
	 * methods to receive them.
	 */
	@Override
	public void onRenrenGetOtherUserInfoSuccess(UserInfo userInfo) {
	}

	@Override
	public void onRenrenGetOtherUserInfoError() {
	}

	@Override
	public void onRenrenPublishUpdateSuccess() {
		JLogger.d("Platform", "AbstractRenrenEventListener.onRenrenPublishUpdateSuccess!");
	}

	@Override
	public void onRenrenPublishUpdateError() {
		JLogger.d("Platform", "AbstractRenrenEventListener.onRenrenPublishUpdateError!");
	}
	
	@Override
	public void onRenrenPublishPhotoSuccess() {
		JLogger.d("Platform", "AbstractRenrenEventListener.onRenrenPublishPhotoSuccess!");
	}

	@Override
	public void onRenrenPublishPhotoError() {
		JLogger.d("Platform", "AbstractRenrenEventListener.onRenrenPublishPhotoError!");
	}
}
