package com.belribex.lolicam;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers which runtime permissions the app has already asked for, so a second denial leads to
 * the settings dialog instead of another request.
 */
public class PermissionPrefs {
    public static PermissionPrefs instance;
    public final SharedPreferences prefs;

    public PermissionPrefs(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("permission_asked", Context.MODE_PRIVATE);
    }

    public static PermissionPrefs getInstance(Context context) {
        if (instance == null) {
            instance = new PermissionPrefs(context);
        }
        return instance;
    }

    public boolean isStorageAsked() {
        return prefs.getBoolean("storage", false);
    }

    public void setStorageAsked(boolean asked) {
        prefs.edit().putBoolean("storage", asked).apply();
    }

    public boolean isCameraAsked() {
        return prefs.getBoolean("camera", false);
    }

    public void setCameraAsked(boolean asked) {
        prefs.edit().putBoolean("camera", asked).apply();
    }

    public void setPhoneStateAsked(boolean asked) {
        prefs.edit().putBoolean("phone_state", asked).apply();
    }

    /** The settings dialog for a permanently refused permission has been shown. */
    public void setSettingsDialogShown(boolean shown) {
        prefs.edit().putBoolean("settings_dialog", shown).apply();
    }
}
