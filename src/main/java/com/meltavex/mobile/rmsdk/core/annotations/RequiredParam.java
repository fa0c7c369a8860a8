package com.meltavex.mobile.rmsdk.core.annotations;

import java.lang.annotation.Documented;

/**
 * Marks a value that an implementation must supply.
 */
@Documented
public @interface RequiredParam {
}
