package com.meltavex.mobile.rmsdk.core.interfaces;

import com.meltavex.mobile.rmsdk.core.base.RequestBase;
import com.meltavex.mobile.rmsdk.core.exception.RRException;

/**
 * How a request reaches the API and its answer comes back.
 */
public interface BeanRequestInterface {
    <T> T request(RequestBase<T> request) throws RRException;
}
