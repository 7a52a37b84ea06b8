package com.belribex.lolicam;

import okhttp3.Call;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.belribex.anycam.binding.BindingActivity;
import com.belribex.vapor.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Static helpers over the default SharedPreferences and ProUtils's pro preferences. Nothing here
 * clamps or validates the stored values.
 */
public class UserPrefs {
    private static final String KEY_USER_TYPE = "user_type";

    /**
     * Cached after the first call. Whichever Context arrives first decides the instance, and later
     * contexts are ignored.
     */
    public static SharedPreferences prefs;

    /**
     * Gets the backing SharedPreferences.
     */
    public static SharedPreferences getPrefs(Context ctx) {
        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        }
        return prefs;
    }

    /**
     * Gets 'user_type' parameter.
     */
    public static String getUserType(Context ctx) {
        // A missing key reads as "0", the same value written on reset.
        String userType = getPrefs(ctx).getString(KEY_USER_TYPE, "0");
        boolean isGpv = ctx.getResources().getBoolean(R.bool.is_google_play_edition);
        String appKey = ctx.getResources().getString(R.string.app_id);
        String appSecret = ctx.getResources().getString(R.string.app_secret);
        // "1" is only kept while ProUtils reports pro. Otherwise it is rewritten to "0" on every
        // read. The local variable is set as well, so this call already returns "0" even though
        // apply() commits asynchronously.
        if (!ProUtils.isPro() && userType.equals("1")) {
            // A stored paid user type without pro is reset to the general type.
            SharedPreferences.Editor editor = getPrefs(ctx).edit();
            editor.putString(KEY_USER_TYPE, "0");
            editor.apply();
            userType = "0";
        }
        return userType;
    }

    /**
     * Stores the user type of the account just bound ("0" general) until its info is fetched.
     */
    public static void setLoginType(Context ctx, int type) {
        getPrefs(ctx).edit().putString(KEY_USER_TYPE, String.valueOf(type)).apply();
    }

    /**
     * The quality is stored unchanged under "image_quality", with no range check.
     */
    public static void setImageQuality(Context ctx, int quality) {
        SharedPreferences.Editor editor = getPrefs(ctx).edit();
        editor.putInt("image_quality", quality);
        editor.apply();
    }

    /**
     * @return True iff this is not the Google Play edition, payment has not
     * been done yet and a pid is stored.
     */
    public static boolean shouldShowPayment(Activity activity) {
        boolean isGpv = activity.getResources().getBoolean(R.bool.is_google_play_edition);
        if (isGpv) {
            return false;
        } else {
            SharedPreferences prefs = ProUtils.getPreferences(activity);
            if (prefs.getBoolean("payment_done", false)) {
                // Payment has been done.
                return false;
            }
            // An empty string means "no pid", the same value clearUserSession writes. getPid must
            // not return null here, or equals throws.
            String pid = ProUtils.getPid(activity);
            if (pid.equals("")) {
                // No pid yet, so prompt and open binding.
                ProUtils.showProPrompt(activity);
                BindingActivity.startForRebind(activity);
                return false;
            }
            // Payment is not done, but a pid is stored.
            return true;
        }
    }

    /**
     * This is a silent no-op until the application instance exists. The pro keys are set to ""
     * rather than removed, so the pid check in shouldShowPayment sees them as absent.
     */
    public static void clearUserSession() {
        LoliCamApplication context = LoliCamApplication.instance;
        if (context == null) {
            return;
        }
        // Clear user type.
        SharedPreferences.Editor editor = UserPrefs.getPrefs(context).edit();
        editor.putString(KEY_USER_TYPE, "0");
        editor.apply();
        // Clear pid.
        editor = ProUtils.getPreferences(context).edit();
        editor.putString("pid", "");
        editor.apply();
        // Clear puid.
        editor = ProUtils.getPreferences(context).edit();
        editor.putString("puid", "");
        editor.apply();
        // Clear pname.
        editor = ProUtils.getPreferences(context).edit();
        editor.putString("pname", "");
        editor.apply();
    }

    /**
     * Needs LoliCamApplication.instance already set, because unlike clearUserSession there is no
     * null check. It does nothing without a session token.
     */
    public static void refreshUserInfo() {
        if (LoliCamApplication.instance.getResources().getBoolean(R.bool.is_google_play_edition)) {
            return;
        }
        if (TextUtils.isEmpty(UserSession.getInstance().token)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        ApiClient.addCommonParams(params);
        // For example, token "abc" is sent as "Bearer abc".
        String token = StringUtils.newBuilder("Bearer ")
                .append(UserSession.getInstance().token)
                .toString();
        params.put("token", token);
        params.put("wdid", LoliCamApplication.deviceInfo.deviceId);
        // The signature covers only the params added so far, so any param must be put before this
        // line to be signed.
        params.put("sign", SignUtil.sign(params));
        // Photo flavor is checked before vapor, and any other flavor falls through to the last
        // base URL.
        ApiClient.getWithQuery(StringUtils.concatStrings(
                AppUtils.isPhotoFlavor(LoliCamApplication.instance) ? "https://api-one.example/"
                        : AppUtils.isVaporFlavor(LoliCamApplication.instance) ? "https://api-two.example/"
                        : "https://api-three.example/",
                "getUserInfo"), params,
                new HttpCallback() {
                    @Override
                    public void onSuccess(Object obj, int flags) {
                        // The response body is expected as a String. Any other type fails this
                        // cast.
                        String json = (String) obj;
                        UserInfoResponse response;
                        try {
                            response = AppUtils.fromJson(json, UserInfoResponse.class);
                        } catch (Exception e) {
                            // A body that does not parse counts as a failed reply.
                            response = null;
                        }
                        // Only code 1 with data counts as success. Any other reply leaves the
                        // session and prefs untouched.
                        if (response == null || response.getCode() != 1 || response.getData() == null) {
                            // Do nothing.
                            return;
                        }
                        UserInfoResponse.UserInfoData data = response.getData();
                        // Update payment status.
                        UserSession.getInstance().isPay = "1".equals(data.getIsPay());
                        // Update user name.
                        UserSession.getInstance().userName = data.getName();
                        // isPay and userName are already updated by the time an unbound reply
                        // clears the stored session.
                        if ("0".equals(data.getIsBind())) {
                            // Not bound: clear the session.
                            clearUserSession();
                        }
                        // A user who has not paid is set back to quality 0 on every successful
                        // refresh.
                        if (!UserSession.getInstance().isPay) {
                            setImageQuality(LoliCamApplication.instance, 0);
                        }
                    }

                    // Failures are ignored, and the previous session values stay in place.
                    @Override
                    public void onFailure(Call call, Exception e,
                            int rspCode) {
                    }
                });
    }

    public static void showUpgradeDialog(Activity ctx) {
        BindingDialog dlg = new BindingDialog(ctx, R.style.DialogTheme, 6);
        dlg.show();
    }
}
