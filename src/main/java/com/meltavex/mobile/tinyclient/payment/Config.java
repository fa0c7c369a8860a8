/*
 * Holds compile-time settings: BASE_URL chooses the release payment page address, with a test
 * address kept beside it.
 */
package com.meltavex.mobile.tinyclient.payment;

public class Config {
    public static final boolean DEBUG = false;
    
    private static final String RELEASE_BASE_URL = "https://ipay.payment.example/index/";
    //测试版本
    private static final String DEVELOP_BASE_URL = "https://ipay.test.payment.example/index/";
    
    public static final String BASE_URL = RELEASE_BASE_URL;
}
