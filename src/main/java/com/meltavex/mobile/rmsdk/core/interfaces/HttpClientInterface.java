package com.meltavex.mobile.rmsdk.core.interfaces;

/**
 * An HTTP client that a loader may give the centre in place of the request implementation's own.
 */
public interface HttpClientInterface {
}
