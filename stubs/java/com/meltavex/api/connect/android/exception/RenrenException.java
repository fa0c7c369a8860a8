/* Stand-in for the Renren Connect API's exception for a service error. */
package com.meltavex.api.connect.android.exception;

public class RenrenException extends Exception {
	private final RenrenError error;

	public RenrenException(RenrenError error) {
		super(error.getErrorCode() + ": " + error.getMessage());
		this.error = error;
	}

	public RenrenError getError() {
		return error;
	}
}
