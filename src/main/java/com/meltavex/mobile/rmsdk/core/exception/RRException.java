package com.meltavex.mobile.rmsdk.core.exception;

/**
 * A request that failed: the API's error code and message, or the local reason (code -1).
 */
public class RRException extends Exception {
    private final int errorCode;

    /**
     * Local failures get code -1, which the centre's verify does not take as a refusal.
     */
    public RRException(String message) {
        this(-1, message);
    }

    public RRException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
