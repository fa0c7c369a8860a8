/*
 * Classifies a URL as login, logout or register by plain prefix matching against fixed addresses,
 * so any path or query after the prefix still matches.
 */
package com.meltavex.mobile.rmsdk.component.util;

public class UrlUtil {
    private static final String LOGIN_URL_KEY = "http://mt.meltavex.com/login";
    private static final String LOGOUT_URL_KEY = "http://mt.meltavex.com/logout";
    private static final String REGISTER_URL = "http://mt.meltavex.com/register";
    private static final String LOGIN_URL_KEY_DEBUG = "http://test1.touch.meltavex.com/login";

    public static boolean isDebugLogin(String url) {
        return false;
    }

    public static boolean isLoginUrl(String url) {
        // A null url throws NullPointerException from startsWith. The debug check runs only if the
        // prefix test fails.
        return url.startsWith(LOGIN_URL_KEY) || isDebugLogin(url);
    }

    public static boolean isLogoutUrl(String url) {
        return url.startsWith(LOGOUT_URL_KEY);
    }

    public static boolean isRegisterUrl(String url) {
        return url.startsWith(REGISTER_URL);
    }
}
