/* Stand-in for the Renren Connect API's service error: its code and message. */
package com.meltavex.api.connect.android.exception;

public class RenrenError extends RuntimeException {
	private final int errorCode;

	public RenrenError(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
