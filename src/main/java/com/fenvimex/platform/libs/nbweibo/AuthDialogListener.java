/*
 * Handles the result of the SSO authorization that WeiboManager.login starts, and reports it to
 * whatever manager WeiboManager.getInstance returns at callback time. A completed dialog yields a
 * token built from the bundle's access_token and expires_in, and only a valid one counts as
 * success. Cancel, dialog error and SDK exception each report a failed login and show a long toast
 * with the reason.
 */
package com.fenvimex.platform.libs.nbweibo;

import android.os.Bundle;
import android.widget.Toast;

import com.fenvimex.platform.data.NBContextManager;
import com.weibo.sdk.android.AccessTokenKeeper;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;

class AuthDialogListener implements WeiboAuthListener {
    @Override
    public void onComplete(Bundle values) {
        String token = values.getString("access_token");
        String expires_in = values.getString("expires_in");
        Oauth2AccessToken accessToken = new Oauth2AccessToken(token, expires_in);
        // An invalid session is a failed login.
        if (accessToken.isSessionValid()) {
            // Saved before OnLoginSucceed, because that method reloads the token from
            // AccessTokenKeeper instead of receiving it.
            AccessTokenKeeper.keepAccessToken(NBContextManager.getInstance().getCurrentContext(), accessToken);
            
            WeiboManager.getInstance().OnLoginSucceed();
            // The toast appears only after the manager has handled the success.
            Toast.makeText(NBContextManager.getInstance().getCurrentContext(), 
                    "认证成功", Toast.LENGTH_SHORT).show();
        } else {
            WeiboManager.getInstance().OnLoginFailed();
        }
    }
    @Override
    public void onError(WeiboDialogError e) {
    	WeiboManager.getInstance().OnLoginFailed();
        Toast.makeText(NBContextManager.getInstance().getCurrentContext(), 
                "Auth error : " + e.getMessage(), Toast.LENGTH_LONG).show();
    }
    @Override
    public void onCancel() {
    	WeiboManager.getInstance().OnLoginFailed();
        Toast.makeText(NBContextManager.getInstance().getCurrentContext(), 
                "Auth cancel", Toast.LENGTH_LONG).show();
    }
    @Override
    public void onWeiboException(WeiboException e) {
    	WeiboManager.getInstance().OnLoginFailed();
        Toast.makeText(NBContextManager.getInstance().getCurrentContext(), 
                "Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
    }
}
