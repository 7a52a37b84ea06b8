package com.belribex.lolicam;

import android.text.TextUtils;

import okhttp3.Call;

/**
 * The main screen's update check (non-navigation builds). A reply with code "1" is kept as
 * "updateConfig" for UpdateDialog; one that sets forceUpdate makes the update dialog pending,
 * anything else the login check. Both wait for the privacy consent: once it is given they run
 * here, else refreshPermissionState runs them after the consent.
 */
public class UpdateCallback extends ResponseCallback2 {
    public final MainActivity activity;

    public UpdateCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object data, int id) {
        String responseBody = (String) data;
        UpdateInfo updateInfo = null;
        try {
            updateInfo = AppUtils.parseUserResponse(responseBody);
        } catch (Exception e) {
        }
        if (updateInfo != null && "1".equals(updateInfo.getCode())) {
            UserInfoStore.saveString(activity, "updateConfig", responseBody);
            if (updateInfo.getData() != null && !TextUtils.isEmpty(updateInfo.getData().getForceUpdate())) {
                activity.updatePending = true;
            }
        }
        proceed();
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        proceed();
    }

    public void proceed() {
        if (!activity.updatePending) {
            activity.loginPending = true;
        }
        if (!activity.isFinishing() && PreferenceHelper.getInstance(activity).prefs.getBoolean("is_installed", false)) {
            if (activity.updatePending) {
                activity.showUpdateDialog();
            } else {
                activity.checkLoginOrBinding();
            }
        }
    }
}
