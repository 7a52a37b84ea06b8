package com.belribex.lolicam;

/**
 * App stores the rating prompt prefers, in order: the first one installed gets the market link.
 */
public class MarketPackages {
    public static final String[] packages = {
            "com.tencent.android.qqdownloader",
            "com.huawei.appmarket",
            "com.xiaomi.market",
            "com.oppo.market",
            "com.bbk.appstore",
            "com.qihoo.appstore",
            "com.baidu.appsearch",
            "com.wandoujia.phoenix2",
            "com.android.vending"
    };
}
