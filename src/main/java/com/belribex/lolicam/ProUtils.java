package com.belribex.lolicam;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.widget.Toast;

import com.belribex.vapor.R;

/**
 * The Pro edition state and the bound account. Pro may only come from a verified purchase; no
 * verified purchase reports here, so it stays off (no setting or preference turns it on). The
 * bound account (pid = platform, "1" WeChat, "2" QQ; puid = account id; pname = nickname) lives
 * in the "validator" preferences that BindingActivity writes.
 */
public class ProUtils {
    public static final String PREFS_NAME = "validator";

    private static boolean pro;
    private static VipListener listener;

    /**
     * Told when the Pro state changes. The screens name the callback differently, so each
     * overrides the one it uses.
     */
    public interface VipListener {
        default void onProStatusChanged() {
        }

        default void onAuthStateChanged() {
        }

        default void onEditionChanged() {
        }
    }

    public interface EditionListener extends VipListener {
    }

    public static boolean isPro() {
        return pro;
    }

    public static boolean isVip() {
        return pro;
    }

    public static boolean isProUser() {
        return pro;
    }

    public static boolean isProEnabled() {
        return pro;
    }

    /** The one listener told about changes; null removes it. */
    public static void setVipListener(VipListener l) {
        listener = l;
    }

    /** Registers the listener and tells it at once when Pro is already on. */
    public static void checkEdition(VipListener l) {
        listener = l;
        if (pro) {
            notifyListener();
        }
    }

    /** Called after payment or binding screens close: tells the listener again when Pro is on. */
    public static void checkPro(Context context) {
        if (pro) {
            notifyListener();
        }
    }

    private static void notifyListener() {
        VipListener l = listener;
        if (l != null) {
            l.onProStatusChanged();
            l.onAuthStateChanged();
            l.onEditionChanged();
        }
    }

    /** "1" when the user is Pro, else "0"; sent with ad reports. */
    public static String getProParam(Context context) {
        return pro ? "1" : "0";
    }

    /** The Pro edition is offered everywhere; no region is restricted. */
    public static boolean checkRestrictedRegion() {
        return false;
    }

    public static void showProPrompt(Activity activity) {
        Toast.makeText(activity, R.string.pro_bind_prompt, Toast.LENGTH_SHORT).show();
    }

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** Login platform of the bound account, "" when none. */
    public static String getPid(Context context) {
        return getPreferences(context).getString("pid", "");
    }

    /** Account id on that platform, "" when none. */
    public static String getPuid(Context context) {
        return getPreferences(context).getString("puid", "");
    }

    public static String getPname(Context context) {
        return getPreferences(context).getString("pname", "");
    }

    public static String getUserToken(Context context) {
        return getPreferences(context).getString("token", "");
    }

    public static String getUserSecret(Context context) {
        return getPreferences(context).getString("secret", "");
    }

    /** Device uid variant 1, 2 or 3, formatted as the server expects. */
    public static String getUid(Context context, int variant) {
        return AppUtils.formatUuid(AppUtils.buildDeviceUuid(context, variant));
    }

    public static String getDevice(Context context) {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }
}
