/*
 * Lazily creates one Handler bound to the main looper. The volatile field and double-checked lock
 * let concurrent first callers create it only once.
 */
package com.belribex.lolicam;

import android.os.Handler;
import android.os.Looper;

public class MainHandler {

    public static volatile Handler handler;

    public static Handler getHandler() {
        if (handler == null) {
            synchronized (MainHandler.class) {
                if (handler == null) {
                    handler = new Handler(Looper.getMainLooper());
                }
            }
        }
        return handler;
    }
}
