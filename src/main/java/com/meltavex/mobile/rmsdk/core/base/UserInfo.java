package com.meltavex.mobile.rmsdk.core.base;

/**
 * The signed-in user: the access token and its scope and life, and, once verified, who it is
 * and the session ticket that the network's pages take.
 */
public class UserInfo {
    private String accessToken;
    private String scope;
    /**
     * An absolute time in milliseconds, or 0 for none, whichever setter filled it.
     */
    private long expiredIn;
    private long userId;
    private String userName;
    private String headUrl;
    private String ticket;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    /** When the token expires, in milliseconds since the epoch; 0 when it does not. */
    public long getExpiredIn() {
        return expiredIn;
    }

    /** From seconds of life left: the token expires that long from now. */
    public void setExpiredIn(long secondsLeft) {
        // For example, 3600 seconds left at time T gives T + 3,600,000. Zero or a negative number
        // gives 0, a token that does not expire.
        this.expiredIn = secondsLeft <= 0 ? 0 : System.currentTimeMillis() + secondsLeft * 1000;
    }

    /**
     * Takes an absolute time as it is, which a stored expiry needs.
     */
    public void setExpiresAt(long millis) {
        this.expiredIn = millis;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }
}
