/*
 * Computes an app signature from a string map in native code, loading the library once when the
 * class initializes.
 */
package com.belribex.util;

import java.util.Map;

public class AppSignUtil {

    static {
        System.loadLibrary("was");
    }

    public native static String native_getAppSign(Map<String, String> map);
}
