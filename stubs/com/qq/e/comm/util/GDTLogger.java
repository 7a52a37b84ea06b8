// Stand-in for the Tencent ad SDK (not served): its logger, written to logcat.
package com.qq.e.comm.util;

import android.util.Log;

public class GDTLogger {
    public static void e(String msg) {
        Log.e("GDT", msg);
    }
}
