package com.meltavex.mobile.rmsdk.core.interfaces;

/**
 * Keeps the API's error messages up to date.
 */
public interface ErrorHandlerInterface {
    /**
     * The centre's updateErrorMsgList calls this when an implementation is set.
     */
    void updateErrorMsgList();
}
