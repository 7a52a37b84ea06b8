// Stand-in for the Umeng share SDK (not served): the platform keys given at start; kept, unused.
package com.umeng.socialize;

public class PlatformConfig {
    public static String weixinId, weixinSecret, qqId, qqKey, sinaKey, sinaSecret, sinaUrl;

    public static void setWeixin(String id, String secret) {
        weixinId = id;
        weixinSecret = secret;
    }

    public static void setQQZone(String id, String key) {
        qqId = id;
        qqKey = key;
    }

    public static void setSinaWeibo(String key, String secret, String url) {
        sinaKey = key;
        sinaSecret = secret;
        sinaUrl = url;
    }
}
