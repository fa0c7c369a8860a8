/*
 * A default TwitterEventListener whose callbacks only write a debug line under the "Platform" tag
 * and otherwise do nothing. A listener can extend it and override just the events it needs, while
 * the rest still get logged.
 */
package com.fenvimex.platform.libs.nbtwitter;

import com.fenvimex.platform.JLogger;
import org.scribe.model.Token;

public class AbstractTwitterEventListener implements TwitterEventListener
{

	@Override
	public void onTwitterLoginError() 
	{
		JLogger.d("Platform", "AbstractTwitterEventListener.onTwitterLoginError!");
	}

	@Override
	public void onTwitterLoginSuccess(Token pAccessToken) 
	{
		// The access token is neither stored nor logged here, so a subclass that needs it must
		// override this method.
		JLogger.d("Platform", "AbstractTwitterEventListener.onTwitterLoginSuccess!");
	}

	@Override
	public void onTwitterPublishUpdateError() {
		JLogger.d("Platform", "AbstractTwitterEventListener.onTwitterPublishUpdateError!");
	}

	@Override
	public void onTwitterPublishUpdateSuccess() {
		JLogger.d("Platform", "AbstractTwitterEventListener.onTwitterPublishUpdateSuccess!");
	}

	@Override
	public void onTwitterRequestFriendError()
	{
		JLogger.d("Platform", "AbstractTwitterEventListener.onTwitterGetFriendError");

		
	}

	@Override
	public void onTwitterRequestFriendSuccess()
	{
		JLogger.d("Platform", "AbstractTwitterEventListener.onTwitterGetFriendSuccess");
		
	}

	@Override
	public void onTwitterGetUserIdDidComplete(String twitterId) {
		
		// The twitterId argument is ignored; only a fixed message is logged.
		JLogger.d("Platform", "AbstractTwitterEventListener.onTwitterGetUserIdSuccess");
	}

	@Override
	public void onTwitterGetUserIdDidNotComplete() 
	{
		JLogger.d("Platform", "AbstractTwitterEventListener.onTwitterGetUserIdError");

		
	}


}
