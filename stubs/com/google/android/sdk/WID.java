// Stand-in for the native device-id library (com.google.android.sdk.WID, library "wid"), which
// cannot be had: the id is taken from the system's ANDROID_ID instead, or is a fixed id where the
// system has none (the native library always answers one).
package com.google.android.sdk;

import android.content.Context;
import android.provider.Settings;

public class WID {
    public static String native_getId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "0123456789abcdef" : id;
    }
}
