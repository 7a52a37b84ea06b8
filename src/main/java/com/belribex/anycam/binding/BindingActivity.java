/*
 * Lets the user link a QQ or WeChat account, or pick one for login, through a BindingDialog and
 * the UMShare SDK. A platform choice starts SDK authorization with authListener. Its result is
 * stored in preferences, and for types 1, 2 and 4 bindAccount posts a signed bind request whose
 * response code selects an error toast, a hand-off to login, or a login prompt. Static launchers
 * set the "type" extra; results go back as result code 1 tagged loginSuc or bindingSuc, which
 * resultCodeOf decodes for callers. Failures clear the user session and both platform
 * authorizations.
 */
package com.belribex.anycam.binding;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.widget.Toast;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.belribex.lolicam.ApiClient;
import com.belribex.lolicam.ApiResponse;
import com.belribex.lolicam.AppUtils;
import com.belribex.lolicam.BaseActivity;
import com.belribex.lolicam.BindingDialog;
import com.belribex.lolicam.StringUtils;
import okhttp3.Call;
import com.belribex.lolicam.LoginActivity;
import com.belribex.lolicam.LoliCamApplication;
import com.belribex.lolicam.ProUtils;
import com.belribex.lolicam.ResponseCallback2;
import com.belribex.lolicam.SignUtil;
import com.belribex.lolicam.TipsDialogFragment;
import com.belribex.lolicam.UserPrefs;
import com.belribex.lolicam.UserSession;
import com.belribex.vapor.R;

import java.util.HashMap;
import java.util.Map;

public class BindingActivity extends BaseActivity {
    /**
     * Set in onCreate and cleared in onDestroy; onClose returns early once it is null.
     */
    public static BindingActivity activeInstance;
    public Intent intent;
    /**
     * The launcher's "type" extra, 1 when absent; it picks the dialog variant and whether
     * authorization leads to binding.
     */
    public int bindType;
    public TipsDialogFragment loginPromptDialog;
    public BindingDialog bindingDialog;

    /**
     * What BindingDialog calls back (it casts its listener to this type): onDismiss closes,
     * onTypeSelected picks the platform (1 QQ, 2 WeChat).
     */
    public static class BindingActivityCallbacks implements BindingDialog.ActionListener {
        public final BindingActivity activity;

        public BindingActivityCallbacks(BindingActivity activity) {
            this.activity = activity;
        }

        public void onPlatformSelected(int platform) {
        }

        public void onClose() {
        }

        public final void onDismiss() {
            onClose();
        }

        public final void onTypeSelected(int platform) {
            onPlatformSelected(platform);
        }
    }

    /**
     * What TipsDialogFragment calls back (it casts its listener to this type): cancel and back
     * run onClick; its OK button logs in again by itself.
     */
    public static class TipsDialogCallback implements TipsDialogFragment.Callback {
        public final BindingActivity activity;

        public TipsDialogCallback(BindingActivity activity) {
            this.activity = activity;
        }

        public void onClick() {
        }

        public final void onCancel() {
            onClick();
        }
    }

    /**
     * Null until showLoginDialog has run.
     */
    public static TipsDialogFragment getLoginPromptDialog(BindingActivity activity) {
        return activity.loginPromptDialog;
    }

    /**
     * Replaces the current screen with the platform choice (dialog type 2).
     */
    public final void showTypeDialog() {
        BindingDialog typeDialog = new BindingDialog(this, R.style.DialogTheme, 2);
        typeDialog.setCancelable(false);
        // Reuses the current dialog's callbacks, so bindingDialog must already have been set by
        // initData.
        typeDialog.listener = bindingDialog.listener;
        typeDialog.show();
    }

    public UMAuthListener authListener = new UMAuthListener() {
        /**
         * @desc 授权开始的回调
         * @param platform 平台名称
         */
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        /**
         * @desc 授权成功的回调
         * @param platform
         *            平台名称
         * @param action
         *            行为序号，开发者用不上
         * @param data
         *            用户资料返回
         */
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            final PlatformInfo instance = new PlatformInfo();
            // The pid codes run opposite to the dialog's numbering: WeChat is "1" and QQ is "2";
            // any other platform leaves pid null.
            if (platform.equals(SHARE_MEDIA.WEIXIN)) {
                instance.pid = "1";
            } else if (platform.equals(SHARE_MEDIA.QQ)) {
                instance.pid = "2";
            }

            instance.uid = data.get("uid");
            instance.userName = data.get("name");
            // Must come before bindAccount, which reads these values back from preferences rather
            // than from this object.
            saveBindingInfo(instance);
            // Types 1, 2 and 4 go on to bind; type 3 from startNoResult and any other value only
            // stop the progress.
            switch (bindType){
                case 2:
                case 4:
                    bindAccount();
                    break;
                case 1:
                    bindAccount();
                    break;
                default:
                    hideProgress();
                    break;
            }
        }

        /**
         * @desc 授权失败的回调
         * @param platform
         *            平台名称
         * @param action
         *            行为序号，开发者用不上
         * @param t
         *            错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            // Both platforms' authorizations are removed whichever one failed, so the next attempt
            // starts clean.
            UMShareAPI.get(BindingActivity.this).deleteOauth(BindingActivity.this, SHARE_MEDIA.WEIXIN, null);
            UMShareAPI.get(BindingActivity.this).deleteOauth(BindingActivity.this, SHARE_MEDIA.QQ, null);
            hideProgress();
        }

        /**
         * @desc 授权取消的回调
         * @param platform
         *            平台名称
         * @param action
         *            行为序号，开发者用不上
         */
        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            hideProgress();
        }
    };


    public class PlatformInfo {
        public String uid;
        public String userName;
        public String pid;
    }


    /**
     * Type 1 under request code 1; callers decode the result with resultCodeOf.
     */
    public static void startForLogin(Activity activity){
        Intent intent = new Intent(activity, BindingActivity.class);
        intent.putExtra("type", 1);
        activity.startActivityForResult(intent, 1);
    }

    /**
     * Type 4 under request code 2.
     */
    public static void startForRebind(Activity activity){
        Intent intent = new Intent(activity, BindingActivity.class);
        intent.putExtra("type", 4);
        activity.startActivityForResult(intent, 2);
    }

    public static void startNoResult(Activity activity){
        Intent intent = new Intent(activity, BindingActivity.class);
        intent.putExtra("type", 3);
        activity.startActivity(intent);
    }

    /**
     * Result code 1 with loginSuc gives 1, and with bindingSuc gives 2, loginSuc winning if both
     * are present; a null intent or any other code gives RESULT_CANCELED.
     */
    public static int resultCodeOf(int result, Intent data){
        if(result == 1 && data != null) {
            if (data.hasExtra("loginSuc")) {
                return 1;
            } else if(data.hasExtra("bindingSuc")) {
                return 2;
            }
        }
        return BaseActivity.RESULT_CANCELED;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The SDK needs this forward to finish an authorization it started.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        // Login result 1 or 2 is relayed as result 1 with loginSuc or bindingSuc; any other result
        // leaves the result unset, and the screen closes either way.
        if(requestCode == 20001){
            if(resultCode == 1){
                setResult(1, new Intent().putExtra("loginSuc", ""));
            } else if(resultCode == 2){
                setResult(1, new Intent().putExtra("bindingSuc", ""));
            }
            onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, hence before super.onCreate.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        activeInstance = this;

        initView();
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        activeInstance = null;
        // Releases the SDK's hold on this activity.
        UMShareAPI.get(this).release();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        UMShareAPI.get(this).onSaveInstanceState(outState);
    }

    public void initData(){
        intent = getIntent();
        // The dialog variant is type + 1: login (1) shows variant 2, the platform choice, and
        // rebind (4) shows 5.
        bindType = intent.getIntExtra("type", 1);
        BindingDialog mBindingDialog = new BindingDialog(this, R.style.DialogTheme, bindType + 1);
        mBindingDialog.setCancelable(false);
        mBindingDialog.show();
        // Any dismissal of the dialog finishes the activity.
        mBindingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                finish();
            }
        });
        bindingDialog = mBindingDialog;
        mBindingDialog.listener = new BindingActivityCallbacks(this) {
            @Override
            public void onPlatformSelected(int platform) {
                showProgress();
                switch (platform){
                    // Dialog platform 1 authorizes QQ and 2 authorizes WeChat; both report to
                    // authListener, with progress already shown.
                    case 1:
                        UMShareAPI.get(BindingActivity.this).getPlatformInfo(
                                BindingActivity.this, SHARE_MEDIA.QQ, authListener);
                        break;
                    case 2:
                        UMShareAPI.get(BindingActivity.this).getPlatformInfo(
                                BindingActivity.this, SHARE_MEDIA.WEIXIN, authListener);
                        break;
                }
            }

            @Override
            public void onClose() {
                // Type 0 also drops the stored session before closing.
                if(bindType == 0){
                    UserPrefs.clearUserSession();
                }

                if(activeInstance==null){
                    return;
                }
                onBackPressed();
            }
        };
    }

    public void initView() {
        setLoadingState(false, 0);
    }

    /**
     * Each value goes through its own editor under pid, puid and pname; a null value removes its
     * key instead of storing it.
     */
    public final void saveBindingInfo(final PlatformInfo instance){
        SharedPreferences.Editor pidEditor = ProUtils.getPreferences(this).edit();
        pidEditor.putString("pid", instance.pid);
        pidEditor.apply();

        SharedPreferences.Editor puidEditor = ProUtils.getPreferences(this).edit();
        puidEditor.putString("puid", instance.uid);
        puidEditor.apply();

        SharedPreferences.Editor pnameEditor = ProUtils.getPreferences(this).edit();
        pnameEditor.putString("pname", instance.userName);
        pnameEditor.apply();
    }

    public final void bindAccount(){
        Map<String, String> params = new HashMap<>();
        ApiClient.addCommonParams(params);
        // The session token is sent as a bearer value inside the form parameters.
        params.put("token", "Bearer " + UserSession.getInstance().token);

        String pid = ProUtils.getPid(LoliCamApplication.instance);
        String puid = ProUtils.getPuid(LoliCamApplication.instance);
        String pname = ProUtils.getPname(LoliCamApplication.instance);

        // The platform fields are sent only as a complete trio; if any one is empty, none of them
        // are sent.
        if(!TextUtils.isEmpty(pid) && !TextUtils.isEmpty(puid) && !TextUtils.isEmpty(pname)){
            params.put("pid", pid);
            params.put("puid", puid);
            params.put("pname", pname);
        }

        // Signing must come last so the signature covers every parameter; one added after this
        // would be unsigned.
        params.put("sign", SignUtil.sign(params));

        // The host depends on which app build is running; the path is always "bind".
        String url = StringUtils.concatStrings(
                AppUtils.isSphotoApp(LoliCamApplication.instance) ? "https://api-one.example/"
                        : AppUtils.isVaporApp(LoliCamApplication.instance) ? "https://api-two.example/" : "https://api-three.example/",
                "bind");
        ApiClient.post(url, params, new ResponseCallback2() {
            @Override
            public void onResponse(Object content, int requestId) {
                String body = (String) content;
                ApiResponse response;
                try {
                    response = AppUtils.fromJson(body, ApiResponse.class);
                } catch (Exception e) {
                    // An unparseable body is handled like a missing response.
                    response = null;
                }

                // A null or unparseable body clears the session and authorizations without showing
                // a message.
                if (response == null) {
                    handleResponseError(null);
                    hideProgress();
                    return;
                }

                hideProgress();
                // Codes 0 and 2 show the server message and clear the session; 1 means success and
                // hands off to login; 3 asks the user to log in; other codes only stop the
                // progress.
                switch (response.getCode()) {
                    case 0:
                        handleResponseError(response);
                        break;
                    case 1:
                        // The activity stays until login answers request 20001, which relays
                        // the result and closes it.
                        setResult(1, new Intent().putExtra("loginSuc", ""));

                        // The cached user is dropped so that login starts from an empty session.
                        UserSession.getInstance().setUserInfo(null);
                        UserSession.getInstance().userId = null;
                        UserSession.getInstance().userName = null;

                        UserPrefs.setLoginType(BindingActivity.this, 0);
                        LoginActivity.start(BindingActivity.this, 1);
                        break;
                    case 2:
                        handleResponseError(response);
                        break;
                    case 3:
                        showLoginDialog();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onError(Call call, Exception e, int requestId) {
                // A network failure clears the session but keeps the platform authorizations and
                // leaves the screen open.
                UserPrefs.clearUserSession();
                hideProgress();
            }
        });
    }

    public final void showLoginDialog(){
        final String dialogTag = TipsDialogFragment.class.getName();
        // A prompt already attached under this tag is reused instead of stacking a second one.
        loginPromptDialog = (TipsDialogFragment) findFragment(dialogTag);
        if (loginPromptDialog == null) {
            String title = getString(R.string.dialog_tips_login_title);
            String content = getString(R.string.dialog_tips_login_message);
            String tips = getString(R.string.dialog_tips_login_tips);
            String ok = getString(R.string.dialog_tips_login_ok);
            String cancel = getString(R.string.dialog_tips_login_cancel);
            TipsDialogFragment dialog = new TipsDialogFragment();
            Bundle arguments = new Bundle();
            arguments.putString("extraTitle", title);
            arguments.putString("extraContent", content);
            arguments.putString("extraTips", tips);
            arguments.putString("extraOKText", ok);
            arguments.putString("extraCancelText", cancel);
            dialog.setArguments(arguments);
            dialog.setCancelable(false);
            loginPromptDialog = dialog;
        }
        // The listener is replaced on each call, including on a reused dialog, so it always acts
        // on this activity.
        loginPromptDialog.listener = new TipsDialogCallback(this) {
            @Override
            public void onClick() {
                // Cancelling or backing out logs out fully and closes the screen.
                loginPromptDialog.dismiss();
                UserPrefs.clearUserSession();
                UMShareAPI.get(BindingActivity.this).deleteOauth(BindingActivity.this, SHARE_MEDIA.WEIXIN, null);
                UMShareAPI.get(BindingActivity.this).deleteOauth(BindingActivity.this, SHARE_MEDIA.QQ, null);
                onBackPressed();
            }
        };
        loginPromptDialog.show(getSupportFragmentManager(), dialogTag);
    }

    /**
     * Shows the server message if there is one, swallowing any failure from the toast, then always
     * clears the session and both authorizations.
     */
    public final void handleResponseError(ApiResponse responseObject) {
        try {
            if(responseObject != null && responseObject.getMsg() != null) {
                Toast.makeText(this, responseObject.getMsg(), Toast.LENGTH_SHORT).show();
            }
        } catch(Exception e){

        }

        UserPrefs.clearUserSession();
        UMShareAPI.get(BindingActivity.this).deleteOauth(BindingActivity.this, SHARE_MEDIA.WEIXIN, null);
        UMShareAPI.get(BindingActivity.this).deleteOauth(BindingActivity.this, SHARE_MEDIA.QQ, null);
    }
}
