/*
 * Callbacks through which RenrenManager reports login, fetching another user's info, and feed or
 * photo publishing; each operation has a success method and an error method.
 */
package com.fenvimex.platform.libs.nbrenren;

import org.scribe.model.Token;
import com.meltavex.api.connect.android.users.UserInfo;

public interface RenrenEventListener {
	public void onRenrenLoginSuccess(Token pAccessToken);
	public void onRenrenLoginError();
	public void onRenrenGetOtherUserInfoSuccess(UserInfo userInfo);
	public void onRenrenGetOtherUserInfoError();
	public void onRenrenPublishUpdateSuccess();
	public void onRenrenPublishUpdateError();
	public void onRenrenPublishPhotoSuccess();
	public void onRenrenPublishPhotoError();
}
