/*
 * Holds one process-wide centre built from the application context, which loads the saved sign-in
 * and runs the two implementation loaders on first use. Sign-in, activity results and saved state
 * go to the auth implementation when one is set. Requests go to the request implementation, and a
 * local RRException is thrown when none is set. verify() calls the API to fill in and save the
 * user, or signs them out on an API error. logout() and onResume() clear memory and preferences
 * together so the two stay in step.
 */
package com.meltavex.mobile.rmsdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.meltavex.mobile.rmsdk.async.ResponseListener;
import com.meltavex.mobile.rmsdk.core.base.AppInfo;
import com.meltavex.mobile.rmsdk.core.base.RequestBase;
import com.meltavex.mobile.rmsdk.core.base.ResponseBase;
import com.meltavex.mobile.rmsdk.core.base.UserInfo;
import com.meltavex.mobile.rmsdk.core.exception.RRException;
import com.meltavex.mobile.rmsdk.core.interfaces.AuthInterface;
import com.meltavex.mobile.rmsdk.core.interfaces.BeanRequestInterface;
import com.meltavex.mobile.rmsdk.core.interfaces.ErrorHandlerInterface;
import com.meltavex.mobile.rmsdk.core.interfaces.HttpClientInterface;

import org.json.JSONObject;

/**
 * The mobile SDK's centre, one per application: the application's keys, the signed-in user, and
 * the implementations (sign-in, requests) that the loaders give it. Requests go through it,
 * blocking or on their own thread.
 */
public class RMConnectCenter {

    public interface LoginListener {
        void onLoginSuccess();

        void onLoginCanceled();
    }

    public interface AuthVerifyListener {
        void onAuthVerifySuccess();

        void onAuthVerifyFailed();
    }

    private static final String REGISTER_PAGE = "http://mt.meltavex.com/register";
    /**
     * Created once under the class lock in getInstance and never reset, so contexts passed on
     * later calls are ignored.
     */
    private static RMConnectCenter instance;

    private final Context context;
    private final AppInfo appInfo = new AppInfo();
    /**
     * Null when signed out; it is set from preferences at construction and by setUserInfo, and
     * cleared by logout, onResume and a refused verify.
     */
    private UserInfo userInfo;
    /**
     * Passed to the auth implementation at each login(), so it must be set before login is called.
     */
    private LoginListener loginListener;
    private AuthVerifyListener authVerifyListener;
    private AuthInterface authImpl;
    private BeanRequestInterface beanRequestImpl;
    private HttpClientInterface httpClientImpl;
    private ErrorHandlerInterface errorHandlerImpl;

    private RMConnectCenter(Context context) {
        this.context = context;
        userInfo = AccessTokenManager.getInstance(context).load();
    }

    /**
     * The application context is kept rather than the caller's, so an Activity passed here is not
     * held. The loaders run only on first creation, in this order, after the saved user is loaded.
     */
    public static synchronized RMConnectCenter getInstance(Context context) {
        if (instance == null) {
            instance = new RMConnectCenter(context.getApplicationContext());
            DefaultImplLoader.load(instance.context, instance);
            OAuthImplLoader.load(instance.context, instance);
        }
        return instance;
    }

    public void setClientInfo(String apiKey, String secret, String appId) {
        appInfo.set(apiKey, secret, appId);
    }

    /** The access to ask users for; the sign-in always tries SSO first, so the two flags go unread. */
    public void initOAuthRequest(String scopes, boolean readOnly, boolean ssoFirst) {
        appInfo.setScopes(scopes);
    }

    /** The SDK starts from the game's launcher activity. */
    public void initFromLauncher(Activity activity) {
        appInfo.setSDKStartTime(System.currentTimeMillis());
        if (appInfo.getScopes() == null) {
            appInfo.setScopes(PrivilegeUtil.getPrivileageScopes(null));
        }
    }

    public boolean hasLogin() {
        // Read once into a local so the checks below see one value even if another thread changes
        // the field.
        UserInfo user = userInfo;
        // An expiry of 0 means no expiry; otherwise it is absolute milliseconds, so a token given
        // 3600 seconds at time t stays valid until t + 3,600,000.
        return user != null && user.getAccessToken() != null
                && (user.getExpiredIn() == 0 || System.currentTimeMillis() < user.getExpiredIn());
    }

    public void login(Activity activity) {
        login(activity, false);
    }

    public void login(Activity activity, boolean switchAccount) {
        // Throws rather than doing nothing when no auth implementation was loaded or set.
        if (authImpl == null) {
            throw new IllegalStateException("No sign-in implementation");
        }
        authImpl.login(activity, switchAccount, loginListener);
    }

    public void logout() {
        if (authImpl != null) {
            authImpl.logout();
        }
        // Both the in-memory user and the kept one are dropped, so hasLogin is false even after a
        // restart.
        userInfo = null;
        AccessTokenManager.getInstance(context).clear();
    }

    /** Opens the network's sign-up page in the browser. */
    public void registe() {
        // NEW_TASK is needed because the context here is the application's, not an Activity.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(REGISTER_PAGE)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public void setLoginListener(LoginListener listener) {
        loginListener = listener;
    }

    public void setAuthVerifyListener(AuthVerifyListener listener) {
        authVerifyListener = listener;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    /** A new sign-in: the user is kept until logout. */
    public void setUserInfo(UserInfo user) {
        // The expiry is stored as its absolute time, and load reads it back with setExpiresAt, so
        // a restart does not extend the token's life.
        userInfo = user;
        AccessTokenManager.getInstance(context).save(user);
    }

    public String getUsername() {
        return userInfo == null ? null : userInfo.getUserName();
    }

    public String getAppId() {
        return appInfo.getAppId();
    }

    public String getApiKey() {
        return appInfo.getApiKey();
    }

    public String getSecret() {
        return appInfo.getSecret();
    }

    public String getRequestAccessScopes() {
        return appInfo.getScopes();
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // False when no auth implementation is set, so callers can tell that the result went
        // unhandled.
        return authImpl != null && authImpl.onActivityResult(requestCode, resultCode, data);
    }

    /** Back on screen: a user whose token has expired is signed out. */
    public void onResume() {
        // Only an existing but expired user is cleared; a missing user, or one whose expiry is 0,
        // is left alone.
        if (userInfo != null && !hasLogin()) {
            userInfo = null;
            AccessTokenManager.getInstance(context).clear();
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        if (authImpl != null) {
            authImpl.onSaveInstanceState(outState);
        }
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (authImpl != null) {
            authImpl.onRestoreInstanceState(savedInstanceState);
        }
    }

    /**
     * Asks the API who the token belongs to: the user's id, name, picture and page ticket are kept
     * and the verify listener hears it; a token the API refuses signs the user out. Blocking.
     */
    public void verify() {
        try {
            // An inline request whose response keeps the raw answer, so the fields below are read
            // straight from its JSON.
            JSONObject me = request(new RequestBase<ResponseBase>("users.getLoggedInUser") {
                public ResponseBase parse(JSONObject answer) {
                    return new ResponseBase(answer);
                }
            }).answer();
            // With no current user the answer is not kept, yet the listener still hears success.
            UserInfo user = userInfo;
            if (user != null) {
                user.setUserId(me.optLong("uid"));
                // A missing name, picture or ticket is stored as null rather than an empty string.
                user.setUserName(me.optString("name", null));
                user.setHeadUrl(me.optString("headurl", null));
                user.setTicket(me.optString("ticket", null));
                AccessTokenManager.getInstance(context).save(user);
            }
            if (authVerifyListener != null) {
                authVerifyListener.onAuthVerifySuccess();
            }
        } catch (RRException e) {
            // Only a positive code signs the user out; a local failure, such as the missing
            // request implementation, carries -1 and keeps the user.
            if (e.getErrorCode() > 0) {
                userInfo = null;
                AccessTokenManager.getInstance(context).clear();
            }
            if (authVerifyListener != null) {
                authVerifyListener.onAuthVerifyFailed();
            }
        }
    }

    public void updateErrorMsgList() {
        if (errorHandlerImpl != null) {
            errorHandlerImpl.updateErrorMsgList();
        }
    }

    public void setAuthImpl(AuthInterface impl) {
        authImpl = impl;
    }

    public boolean hasAuthImpl() {
        return authImpl != null;
    }

    public void setBeanRequestImpl(BeanRequestInterface impl) {
        beanRequestImpl = impl;
    }

    public boolean hasBeanRequestImpl() {
        return beanRequestImpl != null;
    }

    public void setHttpClientImpl(HttpClientInterface impl) {
        httpClientImpl = impl;
    }

    public void setErrorHandlerImpl(ErrorHandlerInterface impl) {
        errorHandlerImpl = impl;
    }

    /** Sends the request and gives its response; the API's refusal is an RRException. Blocking. */
    public <T> T request(RequestBase<T> request) throws RRException {
        if (beanRequestImpl == null) {
            throw new RRException("No request implementation");
        }
        return beanRequestImpl.request(request);
    }

    /** Sends the request on its own thread; the listener (if any) hears the answer there. */
    public <T> void request(final RequestBase<T> request, final ResponseListener<T> listener) {
        // Each call starts a new thread and its callbacks run on that thread, so UI work must be
        // posted back to the main thread.
        new Thread("rmsdk-request") {
            @Override
            public void run() {
                try {
                    T response = request(request);
                    // A null listener is allowed: the request still runs and its answer is
                    // dropped.
                    if (listener != null) {
                        listener.onComplete(response);
                    }
                } catch (RRException e) {
                    if (listener != null) {
                        listener.onRRException(e);
                    }
                }
            }
        }.start();
    }
}
