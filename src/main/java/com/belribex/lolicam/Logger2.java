package com.belribex.lolicam;

import android.content.Context;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Crash-report wrapper over android.util.Log: keeps the app id, user id and custom values, logs
 * events, and on an uncaught exception logs the crash with those values before the default
 * handler runs.
 */
public final class Logger2 {
    public static final String TAG = "Logger2";
    public static final Map<String, String> customValues = new LinkedHashMap<>();
    public static String appId;
    public static String userId;
    public static boolean started;

    public static void initLogger(Context context, String id, String user) {
        appId = id;
        userId = user;
    }

    /** Installs the crash handler once. */
    public static synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                synchronized (customValues) {
                    Log.e(TAG, "crash in " + thread.getName() + " app=" + appId + " user=" + userId
                            + " " + customValues, e);
                }
                if (previous != null) {
                    previous.uncaughtException(thread, e);
                }
            }
        });
    }

    public static void setCustomValue(Context context, String key, String value) {
        synchronized (customValues) {
            customValues.put(key, value);
        }
    }

    public static void logEvent(String tag, String message) {
        Log.i(tag, message);
    }

    public static void logDebug(String tag, String message) {
        Log.d(tag, message);
    }

    /** Reports a caught exception. */
    public static void log(Throwable e) {
        String values;
        synchronized (customValues) {
            values = String.valueOf(customValues);
        }
        Log.e(TAG, "caught: " + values, e);
    }
}
