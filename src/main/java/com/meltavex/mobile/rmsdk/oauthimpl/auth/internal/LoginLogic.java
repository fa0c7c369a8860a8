package com.meltavex.mobile.rmsdk.oauthimpl.auth.internal;

import android.app.Activity;
import android.content.Intent;

/**
 * The sign-in without an account app: the SDK's log-in page (LoginActivity), started for a result
 * that SSO reads (access_token, scopes, expired_in).
 */
public class LoginLogic {
    private final Activity activity;

    public LoginLogic(Activity activity) {
        this.activity = activity;
    }

    public void startLoginPage(int requestCode, String apiKey, String scopes, boolean switchAccount) {
        // client_id carries the API key; LoginActivity puts it and the scopes into the authorize
        // address.
        activity.startActivityForResult(new Intent(activity, LoginActivity.class).putExtra("client_id", apiKey).putExtra(SSO.INTENT_REQUEST_KEY_SCOPES, scopes)
                .putExtra(SSO.INTENT_REQUEST_KEY_SWITH_USER, switchAccount), requestCode);
    }
}
