/*
 * Contract for the sign-in implementation, to which the centre forwards login, logout, activity
 * results and saved state.
 */
package com.meltavex.mobile.rmsdk.core.interfaces;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.meltavex.mobile.rmsdk.core.RMConnectCenter;

/**
 * How users sign in and out.
 */
public interface AuthInterface {
    /**
     * The listener is whatever the centre holds and may be null.
     */
    void login(Activity activity, boolean switchAccount, RMConnectCenter.LoginListener listener);

    void logout();

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    void onSaveInstanceState(Bundle outState);

    void onRestoreInstanceState(Bundle savedInstanceState);
}
