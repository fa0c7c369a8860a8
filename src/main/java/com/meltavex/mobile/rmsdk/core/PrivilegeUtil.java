package com.meltavex.mobile.rmsdk.core;

import java.util.List;

/**
 * The access an application asks its users for, as the API's scope names.
 */
public final class PrivilegeUtil {
    public enum PRIVILEGE_TYPE {
        READ_USER_INFO("read_user_info"),
        PUBLISH_FEED("publish_feed"),
        PUBLISH_SHARE("publish_share"),
        SEND_INVITATION("send_invitation"),
        PHOTO_UPLOAD("photo_upload");

        private final String scope;

        PRIVILEGE_TYPE(String scope) {
            this.scope = scope;
        }
    }

    /** Asked for when the application names none. */
    private static final String DEFAULT_SCOPES = "read_user_info publish_feed publish_share";

    private PrivilegeUtil() {
    }

    /** The scopes, space separated. */
    public static String getPrivileageScopes(List<PRIVILEGE_TYPE> privileges) {
        // Null or empty gives the defaults, never an empty string.
        if (privileges == null || privileges.isEmpty()) {
            return DEFAULT_SCOPES;
        }
        StringBuilder scopes = new StringBuilder();
        for (PRIVILEGE_TYPE privilege : privileges) {
            // A scope already written is not repeated. No scope name here is part of another, so
            // the test matches only repeats. For example, PUBLISH_FEED, READ_USER_INFO,
            // PUBLISH_FEED gives "publish_feed read_user_info".
            if (scopes.indexOf(privilege.scope) < 0) {
                scopes.append(scopes.length() == 0 ? "" : " ").append(privilege.scope);
            }
        }
        return scopes.toString();
    }
}
