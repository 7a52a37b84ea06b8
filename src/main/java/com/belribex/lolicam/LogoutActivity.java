/*
 * Signs the user out locally as soon as the page opens, then shows a kick-off dialog.
 * showKickOffDialog clears the token, user id and name, resets image quality to 0 and removes
 * WEIXIN and QQ authorization before building the dialog, reusing one found by its class-name tag.
 * The dialog's callback is a LogoutNavigator bound to this activity.
 */
package com.belribex.lolicam;

import android.os.Bundle;

import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.belribex.vapor.R;

/**
 * 退出登陆
 */
public class LogoutActivity extends BaseActivity {
    public LogoutDialogHost dialogHost;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBar(false, 0);
        setupViews();
        showKickOffDialog();
    }

    public void setupViews() {

    }

    public void showKickOffDialog() {
        // 执行本地退出逻辑
        UserSession.getInstance().setToken(null);
        UserSession.getInstance().userId = null;
        UserSession.getInstance().userName = null;
        UserPrefs.setImageQuality(this, 0);

        // With a null listener, the results of removing authorization are not observed.
        UMShareAPI.get(this).deleteOauth(this, SHARE_MEDIA.WEIXIN, null);
        UMShareAPI.get(this).deleteOauth(this, SHARE_MEDIA.QQ, null);

        String tag = LogoutDialogHost.class.getName();
        dialogHost = (LogoutDialogHost) findFragment(tag);
        if (dialogHost == null) {
            dialogHost = LogoutDialogHost.create(getString(R.string.account_kick_off_dialog_title),
                    getString(R.string.account_kick_off_dialog_content),
                    getString(R.string.account_kick_off_dialog_ok),
                    "", true);
        }
        dialogHost.setCallback(new LogoutNavigator(this));
        dialogHost.show(getSupportFragmentManager(), tag);
    }
}
