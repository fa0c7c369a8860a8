package com.meltavex.mobile.rmsdk.async;

import com.meltavex.mobile.rmsdk.core.exception.RRException;

/**
 * The answer to an asynchronous request, on the request's own thread.
 */
public interface ResponseListener<T> {
    /**
     * Called on the request's thread, so views must be reached through the UI thread.
     */
    void onComplete(T response);

    void onRRException(RRException exception);
}
