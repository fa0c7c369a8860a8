package com.meltavex.mobile.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.meltavex.mobile.rmsdk.core.RMConnectCenter;

/**
 * The screen that LoginButton opens: it signs in through the centre, hands the sign-in's result
 * back to the centre and closes.
 */
public class RenrenLogin extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RMConnectCenter.getInstance(this).login(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The centre must hear the result before this screen closes. The screen closes whether or
        // not the sign-in succeeded.
        RMConnectCenter.getInstance(this).onActivityResult(requestCode, resultCode, data);
        finish();
    }
}
