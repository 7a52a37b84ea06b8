// Stand-in for the Umeng share SDK (not served): its debug log.
package com.umeng.socialize.utils;

public class Log {
    public static void um(String msg) {
        android.util.Log.d("umengsocial", String.valueOf(msg));
    }
}
