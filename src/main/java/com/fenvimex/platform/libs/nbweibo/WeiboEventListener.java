/*
 * Callbacks a WeiboManager fires on its listener for publish, login (plain and with user id) and
 * friend-request outcomes.
 */
package com.fenvimex.platform.libs.nbweibo;

public interface WeiboEventListener {

	public void onWeiboPublishUpdateSuccess();
	public void onWeiboPublishUpdateError();
	
	public void onWeiboLoginSuccess();
	public void onWeiboLoginSuccessWithId(String szId);
	public void onWeiboLoginError();
	
	public void onWeiboRequestFriendSuccess();
	public void onWeiboRequestFriendError();
}
