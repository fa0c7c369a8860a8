/*
 * Declares the callbacks that FacebookManager uses to report the outcome of login, feed posting,
 * the user lookup, friend queries and invite dialogs.
 */
package com.fenvimex.platform.libs.nbfacebook;

import org.scribe.model.Token;

public interface FacebookEventListener {
	void onFacebookPublishUpdateError();

	void onFacebookPublishUpdateSuccess();

	void onFacebookLoginError();

	void onFacebookLoginSuccess( Token pAccessToken );

	void onFacebookGetUserIdDidComplete( String pUserId );

	void onFacebookGetUserIdDidNotComplete();

	/**
	 * count is the number of rows the friends query returned, and 0 when it returned none.
	 */
	void onFacebookGetFriendsDidComplete( int count );

	void onFacebookGetFriendsDidNotComplete( String reason );

	// Facebook Requests in Facebook Dialog.
	void onFacebookInviteFriendsDidComplete();

	void onFacebookInviteFriendsDidNotComplete();
}
