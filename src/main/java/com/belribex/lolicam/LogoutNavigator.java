/*
 * Handles the logout dialog's answer: confirming starts MainActivity and then backs out of the
 * logout screen, while cancelling does nothing.
 */
package com.belribex.lolicam;

import android.app.Activity;
import android.content.Intent;

public class LogoutNavigator implements LogoutDialogHost.LogoutCallback {
    public final LogoutActivity logoutActivity;

    public LogoutNavigator(LogoutActivity logoutActivity) {
        this.logoutActivity = logoutActivity;
    }

    @Override
    public void onConfirm() {
        Activity activity = this.logoutActivity;
        activity.startActivity(new Intent(activity, MainActivity.class));
        this.logoutActivity.onBackPressed();
    }

    @Override
    public void onCancel() {
    }
}
