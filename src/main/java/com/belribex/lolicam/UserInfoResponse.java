/*
 * Holds the parsed getUserInfo reply; unlike the other replies, its code is an int, while the data
 * flags are kept as the server's strings.
 */
package com.belribex.lolicam;

/**
 * Reply of getUserInfo: code 1 with data {isPay "1" = paid, name, isBind "0" = binding gone}.
 */
public class UserInfoResponse {
    public int code;
    public String msg;
    public UserInfoData data;

    public int getCode() {
        return code;
    }

    public UserInfoData getData() {
        return data;
    }

    public static class UserInfoData {
        public String isPay;
        public String name;
        public String isBind;

        public String getIsPay() {
            return isPay;
        }

        public String getName() {
            return name;
        }

        public String getIsBind() {
            return isBind;
        }
    }
}
