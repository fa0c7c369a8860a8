package com.meltavex.mobile.rmsdk.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.meltavex.mobile.rmsdk.core.base.UserInfo;

/**
 * Keeps the signed-in user's token, its expiry, the user and how it was obtained (the auth type)
 * in the application's preferences, so a sign-in outlives the process.
 */
public final class AccessTokenManager {
    private static AccessTokenManager instance;
    private final SharedPreferences preferences;

    private AccessTokenManager(Context context) {
        // Uses the application context, so the singleton holds no activity.
        preferences = context.getApplicationContext().getSharedPreferences("rmsdk_access_token", Context.MODE_PRIVATE);
    }

    /**
     * The first caller's context is used, and later contexts are ignored.
     */
    public static synchronized AccessTokenManager getInstance(Context context) {
        if (instance == null) {
            instance = new AccessTokenManager(context);
        }
        return instance;
    }

    public void setAuthType(String type) {
        // Kept under "type". clear leaves this entry in place.
        preferences.edit().putString("type", type).commit();
    }

    /** Keeps the token and what verify filled in: the user's id, name, picture and ticket. */
    void save(UserInfo user) {
        // "expires" holds the absolute expiry in milliseconds, as UserInfo keeps it, or 0 when the
        // token does not expire.
        preferences.edit().putString("token", user.getAccessToken()).putString("scope", user.getScope())
                .putLong("expires", user.getExpiredIn()).putLong("uid", user.getUserId()).putString("name", user.getUserName())
                .putString("head", user.getHeadUrl()).putString("ticket", user.getTicket()).commit();
    }

    /** The kept user, or null when none is kept. */
    UserInfo load() {
        String token = preferences.getString("token", null);
        // Without a token nothing counts as kept, even if other keys remain.
        if (token == null) {
            return null;
        }
        UserInfo user = new UserInfo();
        user.setAccessToken(token);
        user.setScope(preferences.getString("scope", null));
        // Uses setExpiresAt, not setExpiredIn, so the stored time is not moved on by the moment of
        // loading.
        user.setExpiresAt(preferences.getLong("expires", 0));
        user.setUserId(preferences.getLong("uid", 0));
        user.setUserName(preferences.getString("name", null));
        user.setHeadUrl(preferences.getString("head", null));
        user.setTicket(preferences.getString("ticket", null));
        return user;
    }

    void clear() {
        preferences.edit().remove("token").remove("scope").remove("expires").remove("uid").remove("name").remove("head")
                .remove("ticket").commit();
    }
}
