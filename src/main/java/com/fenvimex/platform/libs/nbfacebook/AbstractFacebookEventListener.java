/*
 * Gives every FacebookEventListener callback a default body that only writes a debug line under
 * the Platform tag, so a subclass can override just the events it cares about and let the rest be
 * logged.
 */
package com.fenvimex.platform.libs.nbfacebook;

import com.fenvimex.platform.JLogger;
import org.scribe.model.Token;

/**
 * The class is not declared abstract, so it can also be created directly and handed to
 * FacebookManager.CreateInstance as a listener that only logs.
 */
public class AbstractFacebookEventListener implements FacebookEventListener {

	@Override
	public void onFacebookLoginError() {
		JLogger.d( "Platform", "AbstractFacebookEventListener.onFacebookLoginError!" );
	}

	@Override
	public void onFacebookLoginSuccess( Token pAccessToken ) {
		JLogger.d( "Platform", "AbstractFacebookEventListener.onFacebookLoginSuccess!" );
	}

	@Override
	public void onFacebookGetUserIdDidComplete( String pUserId ) {
		JLogger.d( "Platform", "AbstractFacebookEventListener.FacebookGetUserIdDidComplete!" );
	}

	@Override
	public void onFacebookGetUserIdDidNotComplete() {
		JLogger.d( "Platform", "AbstractFacebookEventListener.onFacebookGetUserIdDidNotComplete!" );
	}

	@Override
	public void onFacebookPublishUpdateError() {
		JLogger.d( "Platform", "AbstractFacebookEventListener.onFacebookPublishUpdateError!" );
	}

	@Override
	public void onFacebookPublishUpdateSuccess() {
		JLogger.d( "Platform", "AbstractFacebookEventListener.onFacebookPublishUpdateSuccess!" );
	}

	/**
	 * The count argument is dropped here, so a subclass that needs the number of friend rows must
	 * override this.
	 */
	@Override
	public void onFacebookGetFriendsDidComplete( int count ) {
		JLogger.d( "Platform", "AbstractFacebookEventListener.FacebookGetFriendsWithAppDidComplete!" );
	}

	/**
	 * The failure reason is not logged by this default.
	 */
	@Override
	public void onFacebookGetFriendsDidNotComplete( String reason ) {
		JLogger.d( "Platform", "AbstractFacebookEventListener.FacebookGetFriendsWithAppDidNotComplete!" );
	}

	@Override
	public void onFacebookInviteFriendsDidComplete() {
		JLogger.d( "Platform", "AbstractFacebookEventListener.onFacebookInviteFriendsDidComplete!" );
	}

	@Override
	public void onFacebookInviteFriendsDidNotComplete() {
		JLogger.d( "Platform", "AbstractFacebookEventListener.onFacebookInviteFriendsDidNotComplete!" );
	}

}
