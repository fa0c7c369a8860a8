package com.fenvimex.platform.libs.nbtwitter;

import org.scribe.model.Token;

/**
 * Callbacks for Twitter login, posting, friend queries and user id lookups; each operation reports
 * either its success or its error method.
 */
public interface TwitterEventListener
{
	public void onTwitterLoginError();				// Called when unable to log into twitter
	/**
	 * Receives the access token granted by the login, for use by later requests.
	 */
	public void onTwitterLoginSuccess(Token pAccessToken);		// Called when user login into a Twitter.
	public void onTwitterPublishUpdateError();	// Called when unable to publish an update.
	public void onTwitterPublishUpdateSuccess();	// Called when an update has been published.
	public void onTwitterRequestFriendError();		//Called when unable to query friends on twitter
	public void onTwitterRequestFriendSuccess();	//Called when query friends on twitter succeeded
	public void onTwitterGetUserIdDidNotComplete();	//Called when unable to get the user id on twitter
	/**
	 * twitterId is the id that was retrieved.
	 */
	public void onTwitterGetUserIdDidComplete(String twitterId);	//Called when get the user id on twitter succeeded
			

} // end public interface TwitterEventListener
