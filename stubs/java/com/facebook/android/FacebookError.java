/* Stand-in for Facebook's old Android SDK error: an answer from the service that reports a failure. */
package com.facebook.android;

public class FacebookError extends RuntimeException {
	public FacebookError(String message) {
		super(message);
	}
}
