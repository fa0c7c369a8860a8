/* Stand-in for the Renren Connect API's sign-in error. */
package com.meltavex.api.connect.android.exception;

public class RenrenAuthError extends RuntimeException {
	public RenrenAuthError(String message) {
		super(message);
	}
}
