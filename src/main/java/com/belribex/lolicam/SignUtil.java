package com.belribex.lolicam;

import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

/**
 * Request signatures: the lowercase hex MD5 of a string, or of a map's pairs sorted by key
 * ("k=v&k=v") followed by the app secret.
 */
public class SignUtil {

    public static String sign(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String sign(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return sign(sb.append(ApiClient.appSecret).toString());
    }
}
