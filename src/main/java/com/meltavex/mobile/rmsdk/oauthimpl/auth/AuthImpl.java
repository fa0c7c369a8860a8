/*
 * Runs the sign-in through one shared instance: login builds a fresh SSO and LoginLogic for the
 * calling activity and tries SSO first with the API key, secret and scopes from RMConnectCenter,
 * starting the log-in page when SSO does not take it. The activity must forward its
 * onActivityResult and state-saving calls here, since only the SSO of the last login reads the
 * result and keeps its state; logout uses that SSO, or a new one on the application context when
 * no login has run.
 */
package com.meltavex.mobile.rmsdk.oauthimpl.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.meltavex.mobile.rmsdk.core.RMConnectCenter;
import com.meltavex.mobile.rmsdk.core.interfaces.AuthInterface;
import com.meltavex.mobile.rmsdk.oauthimpl.auth.internal.LoginLogic;
import com.meltavex.mobile.rmsdk.oauthimpl.auth.internal.SSO;

/**
 * OAuth sign-in: through the account app (SSO) when one is installed, else through the network's
 * log-in page, started for a result; the result comes back through onActivityResult.
 */
public class AuthImpl implements AuthInterface {
    /**
     * Passed to both sign-in paths, so the result arrives under one request code.
     */
    static final int REQUEST_CODE_LOGIN = 0xe1a1;

    private static AuthImpl instance;
    private final Context context;
    private SSO sso;

    private AuthImpl(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AuthImpl getInstance(Context context) {
        if (instance == null) {
            instance = new AuthImpl(context);
        }
        return instance;
    }

    public void login(Activity activity, boolean switchAccount, RMConnectCenter.LoginListener listener) {
        RMConnectCenter center = RMConnectCenter.getInstance(context);
        LoginLogic logic = new LoginLogic(activity);
        sso = new SSO(activity, logic);
        sso.setLoginListener(listener);
        // When sso.login returns false, the log-in page is started instead, with the same key and
        // scopes but without the secret.
        if (!sso.login(REQUEST_CODE_LOGIN, center.getApiKey(), center.getSecret(), center.getRequestAccessScopes())) {
            logic.startLoginPage(REQUEST_CODE_LOGIN, center.getApiKey(), center.getRequestAccessScopes(), switchAccount);
        }
    }

    public void logout() {
        (sso != null ? sso : new SSO(context)).logout();
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // False when login has not run on this instance, so the activity can handle the result
        // itself.
        return sso != null && sso.onActivityResult(requestCode, resultCode, data);
    }

    /** A sign-in under way survives the activity being made again. */
    public void onSaveInstanceState(Bundle outState) {
        if (sso != null) {
            sso.onSaveInstanceState(outState);
        }
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (sso != null && savedInstanceState != null) {
            sso.onRestoreInstanceState(savedInstanceState);
        }
    }
}
