/*
 * Logs in through an external account-manager app that is reached only by reflection, so this SDK
 * builds without that class on its classpath. login builds the manager and hands it a dynamic
 * proxy that acts as its callback. onActivityResult handles the case where the result comes back
 * as an Activity result. Both paths end in onLoginSuccess. That method stores a UserInfo in
 * RMConnectCenter, sends an action log, verifies on a worker thread, and notifies the listener on
 * the main looper. logout reuses the manager instance created by login. The static helpers
 * isEnabled and getAccounts build a throwaway manager to query availability and saved accounts.
 */
package com.meltavex.mobile.rmsdk.oauthimpl.auth.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.meltavex.mobile.rmsdk.core.RMConnectCenter;
import com.meltavex.mobile.rmsdk.core.base.UserInfo;
import com.meltavex.mobile.rmsdk.core.utils.EnvironmentUtil;
import com.meltavex.mobile.rmsdk.core.utils.LocalizationUtil;
import com.meltavex.mobile.rmsdk.oauthimpl.auth.LogoutBroadCastDispactcher;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class SSO {

    private static final String TAG = "SSO";

    /**
     * Loaded by name at run time; if the class is absent, every reflective path here catches the
     * resulting exception and reports failure or null.
     */
    private static final String AM_CLS_NAME =
        "com.meltavex.renren_account_management.RenrenAccountManager";

    protected static final String INTENT_RESPONSE_KEY_PAGEID = "page_id";

    protected static final String INTENT_REQUEST_KEY_APPID = "appid";
    protected static final String INTENT_REQUEST_KEY_SECRETKEY = "secretkey";
    public static final String INTENT_REQUEST_KEY_APIKEY = "apikey";
    public static final String INTENT_REQUEST_KEY_SCOPES = "scopes";
    public static final String INTENT_REQUEST_KEY_READ_ONLY = "read_only";
    /**
     * Used as keys for reading the result Intent in onActivityResult, together with the scopes
     * key.
     */
    public static final String INTENT_REQUEST_KEY_ACCESS_TOKEN = "access_token";
    public static final String INTENT_REQUEST_KEY_SWITH_USER = "switch_user";
    public static final String INTENT_REQUEST_KEY_EXPIRED_IN = "expired_in";

    protected static final String SSO_CLASS_NAME = "com.meltavex.mobile.android.sso.SSO_WelcomeScreen";
    protected static final String SSO_PACKAGE_NAME = "com.meltavex.mobile.android";

    private Context mContext;

    private RMConnectCenter.LoginListener mLoginListener;
    private String mClientSecretKey;
    /**
     * Request code stored by login and compared in onActivityResult; it survives recreation
     * through the save and restore methods.
     */
    private int mRequestCode;

    /**
     * Created by login and used later by logout; it stays null until login gets as far as
     * constructing it.
     */
    private Object mRenrenAccountManagerInstance;

    /**
     * Action-log keys: the first is sent for logins through the proxy callback, the second for
     * logins through onActivityResult.
     */
    private static final String HTF4SSO = "18501";
    private static final String HTF4NON_SSO = "18502";
    private LoginLogic mLoginLogic;
    private static final boolean DEBUG = false;

    /**
     * This constructor leaves mLoginLogic and localizationUtil null.
     */
    public SSO(Context context) {
        mContext = context;
    }

    public SSO(Context context, LoginLogic loginLogic) {
        mContext = context;
        mLoginLogic = loginLogic;
        localizationUtil = LocalizationUtil.getInstance(mContext);
    }

    public int getRequestCode() {
        return mRequestCode;
    }

    public void setRequestCode(int requestCode) {
        mRequestCode = requestCode;
    }

    public void setLoginListener(RMConnectCenter.LoginListener loginListener) {
        this.mLoginListener = loginListener;
    }

    /**
     * login via sso
     *
     * @param requestCode
     *        (hint: activity's onActivityResult the requestCode)
     * @param clientId
     * @param clientSecretKey
     * @param scopes
     * @return true if the account manager's login call returned true, otherwise false
     */
    public boolean login(int requestCode, String clientId,
                         String clientSecretKey, String scopes) {
        // save it for callback
        mRequestCode = requestCode;

        // Stays false unless the manager's login call returns Boolean true.
        boolean result = false;
        // The manager constructor takes an Activity, so for any other Context login does nothing
        // and returns false.
        if (mContext instanceof Activity) {
            try {
                // Resolves the manager class, its nested callback and error types, and every
                // method used later, before any object is created.
                Class<?> accountManagerCls = Class.forName(AM_CLS_NAME);
                Class<?> loginCallbackCls =
                    Class
                        .forName("com.meltavex.renren_account_management.RenrenAccountManager$LoginCallback");
                Class<?> loginErrorCls =
                    Class
                        .forName("com.meltavex.renren_account_management.RenrenAccountManager$LoginError");

                Constructor<?> constructor =
                    accountManagerCls.getConstructor(Activity.class,
                        String.class, String.class, String.class);
                Method method4Login =
                    accountManagerCls.getMethod("login", loginCallbackCls);
                Method getAccessTokenMethod =
                    accountManagerCls.getMethod("getAccessToken");
                Method getScopeMethod = accountManagerCls.getMethod("getScope");
                Method getExpiredMethod =
                    accountManagerCls.getMethod("getExpires");
                Method method4LoginSuccess =
                    loginCallbackCls.getMethod("loginSuccess", boolean.class);
                Method method4LoginFail =
                    loginCallbackCls.getMethod("loginFail", loginErrorCls);
                String pkgName =
                    EnvironmentUtil.getInstance(mContext).getClientInfo();

                // Arguments go in the order the constructor was looked up: activity, client id,
                // scopes, then client package info.
                mRenrenAccountManagerInstance =
                    constructor.newInstance(mContext, clientId, scopes,
                        pkgName);
                // Handles every call made on the callback proxy; only loginSuccess and loginFail
                // are acted on.
                InvocationHandler invocationHandler =
                    new InvocationHandler() {

                        @Override
                        public Object invoke(Object proxy, Method method,
                                             Object[] args) throws Throwable {
                            if (method.equals(method4LoginSuccess)) {
                                final String scope, accessToken;
                                final long expiresIn;
                                Boolean isFromHD;
                                LOGD("[SSO] login success");
                                isFromHD = false;
                                // isFromHD defaults to false unless exactly one argument is
                                // passed, which is then taken as the Boolean flag.
                                if (args != null && args.length == 1) {
                                    isFromHD = (Boolean) args[0];
                                    LOGD("[SSO] : isFromHD" + isFromHD);
                                }
                                // The token, scope and expiry are read back from the manager
                                // instance after it reports success, not from the callback
                                // arguments.
                                accessToken =
                                    (String) getAccessTokenMethod.invoke(
                                        mRenrenAccountManagerInstance, new Object[0]);
                                scope =
                                    (String) getScopeMethod.invoke(
                                        mRenrenAccountManagerInstance, new Object[0]);
                                expiresIn =
                                    (Long) getExpiredMethod.invoke(
                                        mRenrenAccountManagerInstance, new Object[0]);
                                LOGD("[account manager]: accessToken:"
                                    + accessToken + ", scopes:" + scope);
                                // Marks this login as coming from the account manager, so HTF4SSO
                                // is logged and the HD flag is recorded.
                                onLoginSuccess(accessToken, scope, true,
                                    isFromHD, expiresIn);
                            } else if (method
                                .equals(method4LoginFail)) {
                                LOGD("[SSO] login failed");
                                if (mLoginListener != null) {
                                    Handler handler =
                                        new Handler(
                                            mContext
                                                .getMainLooper());
                                    handler.post(new Runnable() {

                                        @Override
                                        public void run() {
                                            mLoginListener
                                                .onLoginCanceled();
                                        }
                                    });
                                }
                            }
                            // The handler returns null for every proxied call.
                            return null;
                        }
                    };
                // The proxy implements the manager's callback interface and is created with the
                // context's class loader.
                Object param =
                    Proxy.newProxyInstance(mContext.getClassLoader(),
                        new Class[] { loginCallbackCls },
                        invocationHandler);
                Object invokeResult =
                    method4Login.invoke(
                        mRenrenAccountManagerInstance, new Object[] { param });
                if (invokeResult instanceof Boolean) {
                    LOGD("[SSO] : invoke result" + invokeResult);
                    if ((Boolean) invokeResult) {
                        result = true;
                    }
                }
            } catch (ClassNotFoundException e) {
                Log.e(TAG, e.getMessage());
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (java.lang.NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Logs out of the account manager only if login created one, then dispatches the logout
     * broadcast in either case.
     */
    public void logout() {
        try {
            if (mRenrenAccountManagerInstance != null) {
                Method method4Logout =
                    mRenrenAccountManagerInstance.getClass().getMethod(
                        "logout");
                method4Logout.invoke(
                    mRenrenAccountManagerInstance, new Object[0]);
            }
            LogoutBroadCastDispactcher.logout(mContext);
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (java.lang.NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when the request code matches and resultCode is RESULT_OK with non-null
     * data; a cancel calls the listener directly on the calling thread.
     */
    public boolean onActivityResult(
        int requestCode, int resultCode, Intent data) {
        boolean result = false;
        LOGD("[[SSO]] =======on activity result========");
        LOGD("[[SSO]] =====request code = " + requestCode + " result code = "
            + resultCode + " data = " + data);
        if (requestCode == mRequestCode) {
            LOGD("[[SSO]] result ok");
            switch (resultCode) {
                case Activity.RESULT_OK:
                    if (data == null) break;
                    String accessToken =
                        data.getStringExtra(INTENT_REQUEST_KEY_ACCESS_TOKEN);
                    String scope = data.getStringExtra(INTENT_REQUEST_KEY_SCOPES);
                    // A missing expiry extra becomes 0.
                    long expiredIn = data.getLongExtra(INTENT_REQUEST_KEY_EXPIRED_IN, 0);
                    onLoginSuccess(accessToken, scope, false, false, expiredIn);
                    result = true;
                    break;
                case Activity.RESULT_CANCELED:
                    if (mLoginListener != null) {
                        mLoginListener.onLoginCanceled();
                    }
                    break;
            }
        }
        return result;
    }

    /**
     * Order matters here: the UserInfo is stored in the center before the worker thread calls
     * verify, and the listener hears of success only after verify and updateErrorMsgList have
     * returned.
     */
    void onLoginSuccess(String accessToken, String scope,
                        boolean isFromSSO, final boolean isFromHD, long expiredIn) {
        LOGD("accessToken:" + accessToken + ", scope:" + scope);
        UserInfo userInfo = new UserInfo();
        userInfo.setAccessToken(accessToken);
        userInfo.setScope(scope);
        userInfo.setExpiredIn(expiredIn);
        final RMConnectCenter center =
            RMConnectCenter.getInstance(mContext);
        center.getAppInfo().setSDKStartTime(System.currentTimeMillis());
        center.setUserInfo(userInfo);
        // For example, an SSO login sends the action log {"18501":1}, and an Activity-result login
        // sends {"18502":1}.
        String aLog = isFromSSO ? HTF4SSO : HTF4NON_SSO;
        sendActionLog(aLog);
        new Thread() {
            @Override
            public void run() {
                center.verify();
                center.updateErrorMsgList();
                // Only logins through the account manager record the HD flag with the logout
                // dispatcher.
                if (isFromSSO) {
                    LogoutBroadCastDispactcher.setLoginFromHD(mContext, isFromHD);
                }
                Handler handler = new Handler(mContext.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mLoginListener != null) {
                            mLoginListener.onLoginSuccess();
                        }
                    }
                });

            }
        }.start();
    }

    /**
     * Discards its message, so every LOGD call in this class produces no output.
     */
    private static final void LOGD(String msg) {
    }

    /**
     * Wraps the key as a one-entry JSON object with value 1 and sends it through RMConnectCenter
     * with no response listener.
     */
    private void sendActionLog(String from) {
        String apiVersion = "0.0.5";
        String termial = "Android";
        String asParam = "{\"" + from + "\":1}";
        String logId = "9600201";
        ActionLogRequest actionLogRequest =
            new ActionLogRequest.Builder(asParam, logId, termial, apiVersion)
                .create();
        RMConnectCenter.getInstance(mContext).request(actionLogRequest, null);
    }

    /*
     * become fan
     * should be called in sub thread
     */
    private void becomFan() {
        try {
            RMConnectCenter center = RMConnectCenter.getInstance(mContext);
            GetAppInfoRequest getAppInfoRequest =
                new GetAppInfoRequest.Builder().create();
            GetAppInfoResponse getAppInfoResponse =
                center.request(getAppInfoRequest);
            // Follows the app's page only when the page id is non-zero; any exception from either
            // request is swallowed.
            long pageId = getAppInfoResponse.getPageId();
            LOGD("[[SSO]] =======becomeFan========" + pageId);
            if (getAppInfoResponse != null
                && pageId != 0) {
                BecomeFanRequest becomeFanRequest =
                    new BecomeFanRequest.Builder(pageId).create();
                center.request(becomeFanRequest);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns whether the account manager reports itself present, using a temporary instance built
     * from the center's API key and scopes. The result is false on any exception or on a
     * non-Boolean return, including a ctx that is not an Activity.
     */
    public static boolean isEnabled(Context ctx) {
        boolean result = false;
        try {
            Class<?> accountManagerCls = Class.forName(AM_CLS_NAME);
            Constructor<?> constructor =
                accountManagerCls.getConstructor(Activity.class, String.class,
                    String.class, String.class);
            RMConnectCenter rmConnectCenter =
                RMConnectCenter.getInstance(ctx);
            String apikey = rmConnectCenter.getApiKey();
            String scopes = rmConnectCenter.getRequestAccessScopes();
            String pkgName =
                EnvironmentUtil.getInstance(ctx).getClientInfo();

            Object accountManager =
                constructor.newInstance(ctx, apikey, scopes, pkgName);

            Method hasAccountManager =
                accountManagerCls.getMethod("hasAccountManager");
            Object sdkResult =
                hasAccountManager.invoke(
                    accountManager, new Object[0]);
            if (sdkResult instanceof Boolean) {
                result = (Boolean) sdkResult;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns the manager's saved account names only when getSSOAccounts returns a String[];
     * otherwise, or on any exception, it returns null.
     */
    public static String[] getAccounts(Context ctx) {
        try {
            Class<?> accountManagerCls = Class.forName(AM_CLS_NAME);
            Constructor<?> constructor =
                accountManagerCls.getConstructor(Activity.class, String.class,
                    String.class, String.class);
            RMConnectCenter rmConnectCenter =
                RMConnectCenter.getInstance(ctx);
            String apikey = rmConnectCenter.getApiKey();
            String scopes = rmConnectCenter.getRequestAccessScopes();
            String pkgName =
                EnvironmentUtil.getInstance(ctx).getClientInfo();

            Object accountManager =
                constructor.newInstance(ctx, apikey, scopes, pkgName);
            Method getSSOAccounts =
                accountManagerCls.getMethod("getSSOAccounts");
            Object invokeResult =
                getSSOAccounts.invoke(
                    accountManager, new Object[0]);

            if (null != invokeResult && invokeResult instanceof String[]) return (String[]) invokeResult;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Set only by the two-argument constructor.
     */
    LocalizationUtil localizationUtil;

    /**
     * savedInstanceState must be non-null, and its keys must match those written by
     * onSaveInstanceState.
     */
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        mClientSecretKey = savedInstanceState.getString("clientSecretKey");
        mRequestCode = savedInstanceState.getInt("requestCode");
    }


    /**
     * Saves the secret key and request code, so that after recreation onActivityResult can still
     * match the pending request.
     */
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("clientSecretKey", mClientSecretKey);
        outState.putInt("requestCode", mRequestCode);
    }
}
