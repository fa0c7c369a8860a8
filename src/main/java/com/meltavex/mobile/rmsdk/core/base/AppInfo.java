package com.meltavex.mobile.rmsdk.core.base;

/**
 * The application that uses the SDK: its keys, the access it asks for, and when the SDK started.
 */
public class AppInfo {
    private String apiKey;
    private String secret;
    private String appId;
    /**
     * Space-separated scope names. Null until the application or initFromLauncher sets them.
     */
    private String scopes;
    /**
     * Milliseconds since the epoch, set through setSDKStartTime as initFromLauncher does. It is 0
     * until then.
     */
    private long sdkStartTime;

    public void set(String apiKey, String secret, String appId) {
        this.apiKey = apiKey;
        this.secret = secret;
        this.appId = appId;
    }

    public String getApiKey() {
        return apiKey;
    }

    public String getSecret() {
        return secret;
    }

    public String getAppId() {
        return appId;
    }

    public String getScopes() {
        return scopes;
    }

    public void setScopes(String scopes) {
        this.scopes = scopes;
    }

    public long getSDKStartTime() {
        return sdkStartTime;
    }

    public void setSDKStartTime(long time) {
        sdkStartTime = time;
    }
}
