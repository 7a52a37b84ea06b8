package com.belribex.lolicam;

/**
 * Reply envelope whose code is a String ("4" token expired, "5" logged out) and whose data is of
 * the type the caller names.
 */
public class ApiResponse2<T> {
    public String code;
    public String msg;
    public T data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
