/*
 * Plain holder for a request's parameters, body, signature, token, URL, title and message.
 */
package com.belribex.lolicam;

import java.util.Map;

public final class ApiRequest {

    public Map<String, String> params;
    public String body;
    public String sign;
    public String token;
    public String url;
    public String title;
    public String message;

}
