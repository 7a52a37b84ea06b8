package com.belribex.lolicam;

/**
 * Reply of getToken and refreshToken: data holds the access token and the refresh token.
 */
public class UserResponse {
    public String code;
    public String msg;
    public Data data;

    public String getCode() {
        return code;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        public String token;
        public String refreshToken;

        public String getToken() {
            return token;
        }

        public String getRefreshToken() {
            return refreshToken;
        }
    }
}
