/*
 * Gives static read and write helpers over one private SharedPreferences file, reached through a
 * single shared instance. Each helper first calls getInstance, so the context passed on the first
 * call opens the file and later contexts are ignored.
 */
package com.belribex.lolicam;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Wraps the private SharedPreferences file "belribex" in one lazily created instance.
 */
public class PreferenceHelper {
    public static PreferenceHelper instance;
    public SharedPreferences prefs;

    public PreferenceHelper(Context context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("belribex", Context.MODE_PRIVATE);
        }
    }

    public static PreferenceHelper getInstance(Context context) {
        if (instance == null) {
            instance = new PreferenceHelper(context);
        }
        return instance;
    }

    //如果没有该键则返回-1
    public static int getIntPref(Context context, String key) {
        return getInstance(context).prefs.getInt(key, -1);
    }

    public static String getStringPref(Context context, String key) {
        // Missing keys fall back to an empty string here, to 0 in getIntOrZero and to false in
        // getBoolean.
        return getInstance(context).prefs.getString(key, "");
    }

    public static int getIntOrZero(Context context, String key) {
        return getInstance(context).prefs.getInt(key, 0);
    }

    public static void putString2(Context context, String key, String value) {
        // commit writes synchronously and its success result is dropped, so the calling thread
        // waits for the write to finish.
        getInstance(context).prefs.edit().putString(key, value).commit();
    }

    public static void putInt2(Context context, String key, int value) {
        getInstance(context).prefs.edit().putInt(key, value).commit();
    }

    public static boolean getBoolean(Context context, String key) {
        return getInstance(context).prefs.getBoolean(key, false);
    }
}
