package com.belribex.lolicam;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

/**
 * The device identifiers the config request sends. Each answers "" when the system withholds it
 * (no phone-state permission, no telephony), so the request still goes.
 */
public class DeviceIdProvider {

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei(Context context) {
        try {
            if (context.checkCallingOrSelfPermission("android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED) {
                return "";
            }
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getBuildSerial(Context context) {
        try {
            String serial = Build.VERSION.SDK_INT >= 26 ? Build.getSerial() : Build.SERIAL;
            return serial == null ? "" : serial;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The installation id kept in the preferences file named after the package; "" when none was
     * made yet. With create set, one is made and kept first.
     */
    public static String loadIidCached(Context context, String fileName, String key, boolean global, boolean create) {
        SharedPreferences prefs = context.getSharedPreferences(fileName + ".iid", Context.MODE_PRIVATE);
        String iid = prefs.getString(key, "");
        if (iid.isEmpty() && create) {
            iid = loadIid(context, fileName, key, global);
        }
        return iid;
    }

    /** Makes a new random installation id and keeps it under key. */
    public static String loadIid(Context context, String fileName, String key, boolean global) {
        String iid = UUID.randomUUID().toString();
        context.getSharedPreferences(fileName + ".iid", Context.MODE_PRIVATE).edit().putString(key, iid).apply();
        return iid;
    }
}
