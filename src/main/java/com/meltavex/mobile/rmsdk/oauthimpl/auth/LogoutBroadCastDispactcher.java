package com.meltavex.mobile.rmsdk.oauthimpl.auth;

import android.content.Context;
import android.content.Intent;

/**
 * Tells the application that the user signed out (a broadcast within the application), and keeps
 * whether the last sign-in came from the account app's HD variant.
 */
public final class LogoutBroadCastDispactcher {
    public static final String ACTION_LOGOUT = "com.meltavex.mobile.rmsdk.LOGOUT";
    private static final String PREFERENCES = "rmsdk_login";

    private LogoutBroadCastDispactcher() {
    }

    public static void logout(Context context) {
        // Limited to this package, so other applications do not receive the sign-out.
        context.sendBroadcast(new Intent(ACTION_LOGOUT).setPackage(context.getPackageName()));
        setLoginFromHD(context, false);
    }

    public static void setLoginFromHD(Context context, boolean fromHD) {
        // commit writes before returning, so the flag is stored by the time logout returns.
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putBoolean("from_hd", fromHD).commit();
    }
}
