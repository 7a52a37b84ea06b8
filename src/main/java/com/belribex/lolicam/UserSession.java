package com.belribex.lolicam;

/**
 * The logged-in user for this process: tokens from the login server and the profile it returned.
 * Kept in memory only, so a new process starts logged out.
 */
public class UserSession {
    private static final UserSession INSTANCE = new UserSession();

    public String token;
    public String refreshToken;
    public String userId;
    public String userName;
    public String userSecret;
    /** The server's isPay flag for this account (not the app's Pro state, see ProUtils). */
    public boolean isPay;
    /** Limits the binding page to one launch per session. */
    public boolean bindPrompted;
    public Object userInfo;

    public static UserSession getInstance() {
        return INSTANCE;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /** Keeps the server's user info; null (logout, unbind) also drops the paid flag. */
    public void setUserInfo(Object info) {
        this.userInfo = info;
        if (info == null) {
            this.isPay = false;
        }
    }
}
