/*
 * Handles the response of an update check. The body string is parsed into UpdateInfo and saved
 * under "updateConfig" when its code is "1". If the data also carries a non-empty forceUpdate
 * value, an analytics event is logged and an UpdateDialog that can't be cancelled is shown. Errors
 * from the request itself are ignored.
 */
package com.belribex.lolicam;

import android.app.Dialog;

import com.belribex.vapor.R;

import okhttp3.Call;

public class UpdateCheckCallback extends ResponseCallback2 {
    public final NavigationActivity activity;

    public UpdateCheckCallback(NavigationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object data, int bytesReceived) {
        String responseBody = (String) data;
        UpdateInfo updateInfo = null;
        try {
            // A parse exception leaves updateInfo null, so nothing is saved and no dialog appears.
            updateInfo = AppUtils.parseUserResponse(responseBody);
        } catch (Exception e) {
        }
        if (updateInfo != null && updateInfo.getCode() != null && "1".equals(updateInfo.getCode())) {
            UserInfoStore.saveString(this.activity, "updateConfig", responseBody);
        }

        // Show forced update dialog if flag is present
        if (updateInfo != null && "1".equals(updateInfo.getCode()) && updateInfo.getData() != null) {
            String forceUpdate = updateInfo.getData().getForceUpdate();
            if (forceUpdate != null && !"".equals(forceUpdate)) {
                Analytics.logEvent(this.activity, "update_alert_new_version", "\u81ea\u52a8\u68c0\u6d4b");
                Dialog dialog = new UpdateDialog(this.activity, R.style.DialogTheme);
                dialog.setCancelable(false);
                // Any exception from show is dropped, so the callback returns normally.
                try {
                    dialog.show();
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    public void onError(Call call, Exception e, int bytesReceived) {
    }
}
